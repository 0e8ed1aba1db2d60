/*
 * Drives the list of location dates on the main screen. The constructor wires the item-click and
 * close listeners once. setItems replaces the backing list and builds a fresh adapter whose rows
 * are tinted by each item's state. selectedIndex starts at -1.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;

import java.util.ArrayList;

public final class LocationDateController {
    public final MainActivity activity;
    public final ListView listView;
    public ArrayList<LocationDate> items;
    public LocationDateAdapter adapter;
    public int selectedIndex;
    public int itemCount;
    /**
     * Semi-transparent grays with alpha 0x80, about half opacity, used as row backgrounds from
     * darkest to lightest.
     */
    public final int colorDark;
    public final int colorMid;
    public final int colorLight;

    public LocationDateController(MainActivity activity) {
        this.activity = activity;
        this.listView = (ListView) activity.findViewById(R.id.lvLocationDate);
        this.selectedIndex = -1;
        this.colorDark = Color.parseColor("#80A0A0A0");
        this.colorMid = Color.parseColor("#80D0D0D0");
        this.colorLight = Color.parseColor("#80FAFAFA");

        this.listView.setOnItemClickListener(new LocationDateItemClickListener(this,activity));
        activity.findViewById(R.id.ivCloseLocationDate).setOnClickListener(new CloseLocationDateListener(this,activity));
    }

    public final void setItems(ArrayList<LocationDate> items) {
        this.items = items;
        // itemCount is cached from the list passed in, so later changes to that list do not update
        // it.
        this.itemCount = items.size();
        // A new adapter is built on every call instead of updating the old one, so setAdapter
        // below always shows exactly the given list.
        this.adapter = new LocationDateAdapter(activity,items) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // State 1 gets the mid gray, 3 the dark gray and any other state the light
                        // gray. Because every row gets a color, recycled views never keep an
                        // earlier row's tint.
                        switch (LocationDateController.this.items.get(position).state) {
                            case 1:
                                view.setBackgroundColor(colorMid);
                                break;
                            case 3:
                                view.setBackgroundColor(colorDark);
                                break;
                            default:
                                view.setBackgroundColor(colorLight);
                        }
                        return view;
                    }
                };
                listView.setAdapter(adapter);
    }

}
