package app.ui;

import android.util.Log;

import com.privilia.android.myglocations.bean.MarkerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the marker list as it stands by matching the query against each title or snippet, ignoring case,
 * and hands the matches to the adapter.
 */
public final class MarkerFilter extends android.widget.Filter
{
    public MarkerListAdapter adapter;
    public List<MarkerBean> markers;
    public int markerCount;

    public MarkerFilter(MarkerListAdapter adapter, List<MarkerBean> markers)
    {
        super();
        this.adapter = adapter;
        this.markers = markers;
        this.markerCount = markers.size();
    }

    @Override
    public final android.widget.Filter.FilterResults performFiltering(CharSequence query)
    {
        // Initiate our results object
        android.widget.Filter.FilterResults results = null;

        // No marker list records
        if (this.markers == null)
        {
            // A null result reaches publishResults, which logs it and leaves the adapter's list as
            // it was.
            return results;
        }

        results = new android.widget.Filter.FilterResults();
        // If there's nothing to filter on, return the original data for your list
        if (query == null || query.length() == 0)
        {
            // An empty or null query hands back the list itself rather than a new one, so the
            // adapter then holds the same list object.
            List<MarkerBean> list = this.markers;
            results.values = list;
            results.count = list.size();
        }
        else
        {
            // Both the query and each field are lowercased, so "Park" matches "park".
            String filterString = query.toString().toLowerCase();
            //We implement here the filter logic
            List<MarkerBean> newValues = new ArrayList<MarkerBean>();

            for (int i = 0; i < this.markers.size(); i++)
            {
                MarkerBean markerBean = this.markers.get(i);
                if (markerBean.getTitle().toLowerCase().contains(filterString) || markerBean.getSnippet().toLowerCase().contains(filterString))
                {
                    newValues.add(markerBean);
                }
            }

            //Finally, we set the filter results
            results.values = newValues;
            results.count = newValues.size();
            Log.d("MyGLocations", "MyRoute search results:" + results.count);
        }

        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void publishResults(CharSequence query, android.widget.Filter.FilterResults results)
    {
        if (results == null)
        {
            Log.e("MyGLocations", "Query result null");
            return;
        }

        try
        {
            // The cast is unchecked; performFiltering only ever stores a List of MarkerBean in
            // values.
            this.adapter.markers = (List<MarkerBean>) results.values;
            this.adapter.notifyDataSetChanged();
        }
        catch (ClassCastException cce)
        {
            Log.e("MyGLocations", "ClassCastException", cce);
        }
	}
}
