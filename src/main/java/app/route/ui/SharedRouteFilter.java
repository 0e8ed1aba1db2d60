/*
 * Searches shared routes for a RouteListAdapter. performFiltering runs on the Filter's worker
 * thread and keeps routes with a positive srid whose lower-cased name, owner name or description
 * contains every keyword. publishResults then runs on the UI thread, replaces the adapter's routes
 * and notifies the adapter. An empty query returns the full list, and mode only chooses the log
 * text.
 */
package app.route.ui;

import android.util.Log;
import android.widget.Filter;

import com.privilia.android.myglocations.bean.SharedRouteBean;
import com.privilia.android.myglocations.routelist.RouteListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Filters shared routes so that every search keyword matches the route name, owner name or description.
 */
public final class SharedRouteFilter extends Filter {
    public SharedRouteFilter(RouteListAdapter routelistadapter, List<SharedRouteBean> list, int searchMode) {
        adapter = routelistadapter;
        routes = list;
        mode = searchMode;
    }

    @Override
    public final FilterResults performFiltering(CharSequence charsequence) {
        // With no source list the result is null, which publishResults logs as an error without
        // touching the adapter.
        if (routes == null) {
            return null;
        }
        FilterResults results = new FilterResults();
        if (charsequence == null || charsequence.length() == 0) {
            results.values = routes;
            results.count = routes.size();
            return results;
        } else {
            // Keywords are split on ASCII commas, full-width commas, runs of whitespace or plus
            // signs, so "Lake, alps+hike" gives lake, alps and hike. A leading separator produces
            // an empty first keyword, and every route contains that.
            String QUERY_SEPARATOR = ",|，|\\s+|\\+";
            String keywords[] = charsequence.toString().toLowerCase().split(QUERY_SEPARATOR);
            ArrayList resultValues = new ArrayList();
            Iterator<SharedRouteBean> iterator = routes.iterator();
            while(iterator.hasNext()) 
            {
                SharedRouteBean sharedroutebean = iterator.next();
                // A non-empty query never returns a route without a positive srid, though the
                // empty-query path keeps such routes.
                if(sharedroutebean.getSrid() > 0L)
                {
                    String routeName = sharedroutebean.getRouteName().toLowerCase();
                    String myName = sharedroutebean.getMyName().toLowerCase();
                    String routeDesc = sharedroutebean.getRouteDesc().toLowerCase();
                    boolean matchEntireRoute = true;
                    String currentWord = null;
                    // Each keyword may match a different field, so "lake alps" keeps a route named
                    // "Alps trail" whose description is "by the lake".
                    for(int index = 0; index < keywords.length; index++)
                    {
                        currentWord = keywords[index];
                        if(routeName.contains(currentWord) || myName.contains(currentWord) || routeDesc.contains(currentWord))
                            continue;
                        matchEntireRoute = false;
                        break;
                    }

                    if(matchEntireRoute)
                        resultValues.add(sharedroutebean);
                }
            }
            results.values = resultValues;
            results.count = resultValues.size();
            if(mode == 1)
                android.util.Log.d("MyGLocations", (new StringBuilder()).append("Group search results:").append(results.count).toString());
            else
            if(mode == 2)
                android.util.Log.d("MyGLocations", (new StringBuilder()).append("All search results:").append(results.count).toString());
            return results;
        }
    }

    @Override
    public final void publishResults(CharSequence charsequence, FilterResults filterresults) {
        if(filterresults == null)
            android.util.Log.e("MyGLocations", "Query result null");
        else
            try
            {
                // The adapter's list is replaced by reference, so after an empty query it is the
                // same list object the filter holds.
                adapter.routes = (List)filterresults.values;
                adapter.notifyDataSetChanged();
            }
            catch(ClassCastException exception)
            {
                android.util.Log.e("MyGLocations", "ClassCastException", exception);
            }
    }
    public List<SharedRouteBean> routes;
    public final RouteListAdapter adapter;
    public final int mode;
}
