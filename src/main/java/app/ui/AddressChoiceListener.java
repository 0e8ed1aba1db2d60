/*
 * Handles a tap in the address-choice dialog: the tapped index picks the matching geocode result,
 * which becomes a map marker titled with the controller's current query, and then the soft
 * keyboard is hidden.
 */
package app.ui;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class AddressChoiceListener implements DialogInterface.OnClickListener {
    public final GeoSearchController owner;

    public final JSONArray results;

    public AddressChoiceListener(GeoSearchController owner, JSONArray results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.addMarkerFromGeocode(owner.query, (JSONObject) results.get(which));
        // hide soft keyboard a while later
        owner.handler.sendEmptyMessageDelayed(107, 40L);
    }
}
