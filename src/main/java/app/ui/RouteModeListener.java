package app.ui;

import android.view.View;
import android.widget.RadioGroup;

import com.privilia.android.myglocations.R;

/**
 * Shows the rows of the record-a-route dialog that its chosen mode uses: Start asks for the type
 * and the voice, End and one-key save ask for the name and the type, Edit asks for the voice.
 */
public final class RouteModeListener implements RadioGroup.OnCheckedChangeListener {
    public final CreateRouteFragment fragment;

    public RouteModeListener(CreateRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean start = checkedId == R.id.rbStart;
        boolean save = checkedId == R.id.rbEnd || checkedId == R.id.rbOneKey;
        boolean edit = checkedId == R.id.rbEdit;
        fragment.view.findViewById(R.id.etRouteName).setVisibility(save ? View.VISIBLE : View.GONE);
        fragment.view.findViewById(R.id.spRouteType).setVisibility(start || save ? View.VISIBLE : View.GONE);
        fragment.view.findViewById(R.id.spVoice).setVisibility(start || edit ? View.VISIBLE : View.GONE);
    }
}
