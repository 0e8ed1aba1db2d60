/*
 * Filters the user's routes by typed keywords for RouteListAdapter2. As a framework Filter,
 * performFiltering builds the matching list from routes, and publishResults then sets it as the
 * adapter's routes and refreshes the view.
 */
package app.route.ui;

import android.util.Log;
import android.widget.Filter;

import com.privilia.android.myglocations.bean.MyRouteBean;
import com.privilia.android.myglocations.routelist.RouteListAdapter2;

import java.util.ArrayList;
import java.util.List;

public final class RouteFilter extends Filter {
    public final RouteListAdapter2 adapter;
    public List<MyRouteBean> routes;

    public RouteFilter(RouteListAdapter2 adapter, List<MyRouteBean> list) {
        this.adapter = adapter;
        routes = list;
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence s) {
        // With no source list there is nothing to filter; returning null makes publishResults log
        // an error and leave the adapter as it is.
        if (routes == null) {
            return null;
        }
        FilterResults filterResults = new FilterResults();
        // An empty query returns the whole source list, including routes the keyword path skips
        // for a lid of zero or less.
        if (s == null || s.length() == 0) {
            filterResults.values = routes;
            filterResults.count = routes.size();
        } else {
            // Lowercases the query and splits it on commas, full-width commas, runs of whitespace
            // or plus signs, so "lake hill+run" gives lake, hill and run; adjacent separators such
            // as ", " leave an empty keyword, which every text contains, so it does not narrow the
            // result.
            String[] keywords = s.toString().toLowerCase().split(",|，|\\s+|\\+");
            ArrayList<MyRouteBean> resultList = new ArrayList<MyRouteBean>();
            for (final MyRouteBean route : routes) {
                // Only routes with a positive lid are searched.
                if (route.getLid() > 0) {
                    String routeName = route.getRouteName().toLowerCase();
                    String routeDesc = route.getRouteDesc().toLowerCase();
                    boolean match = true;
                    for (String keyword : keywords) {
                        // Every keyword must appear in the name or the description; one miss
                        // rejects the route.
                        if (!routeName.contains(keyword) && !routeDesc.contains(keyword)) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        resultList.add(route);
                    }
                }
            }
            filterResults.values = resultList;
            filterResults.count = resultList.size();
            Log.d("MyGLocations", "MyRoute search results:" + filterResults.count);
        }
        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence s, Filter.FilterResults filterResults) {
        // A null result comes only from a null source list in performFiltering.
        if (filterResults == null) {
            Log.e("MyGLocations", "Query result null");
            return;
        }
        try {
            // Replaces the adapter's data with the result list and redraws.
            adapter.routes = (List<MyRouteBean>) filterResults.values;
            adapter.notifyDataSetChanged();
        } catch (ClassCastException e) {
            Log.e("MyGLocations", "ClassCastException", e);
        }
    }
}
