package com.privilia.android.myglocations;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.snackbar.Snackbar;

/**
 * The main map screen. PermissionActivity opens it; its options menu opens the other screens.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {
    public Context context;
    public float density;

    public GoogleMap map;
    public int mapWidth;
    public int mapHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        density = getResources().getDisplayMetrics().density;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        View mapView = findViewById(R.id.map);
        mapWidth = mapView.getWidth();
        mapHeight = mapView.getHeight();
        Log.d("MyGLocations", "Main: map ready " + mapWidth + "x" + mapHeight);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.miRouteList) {
            openRouteList();
        } else if (id == R.id.miReplay) {
            openScreen(".ChooseDateActivity");
        } else if (id == R.id.miRoutePlanning) {
            openScreen(".RoutePlanningActivity");
        } else if (id == R.id.miBackup) {
            openScreen(".BackupActivity");
        } else if (id == R.id.miRestorePhotoLocation) {
            openScreen(".RestorePhotoLocationActivity");
        } else if (id == R.id.miHelp) {
            openScreen(".HelpActivity");
        } else if (id == R.id.miSubscribe) {
            openScreen(".billing.SubscribeActivity");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void openRouteList() {
        openScreen(".routelist.RouteListActivity");
    }

    /** Starts one of the app's screens by its name relative to the package. */
    private void openScreen(String name) {
        startActivity(new Intent().setClassName(this, getPackageName() + name));
    }

    public void showSnackbar(String message) {
        Snackbar.make(findViewById(R.id.container), message, Snackbar.LENGTH_LONG).show();
    }
}
