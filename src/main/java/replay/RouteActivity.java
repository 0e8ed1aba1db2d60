package replay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privilia.android.myglocations.R;

import app.ui.AppUtils;
import app.ui.ButtonClickListener;
import app.ui.ViewActionListener;

/**
 * The replay settings dialog of the route detail screens: how long the replay lasts
 * (PREF_ANIMATION_DURATION, seconds) and whether the screen is recorded to a video
 * (PREF_RECORD_VIDEO). Its start button closes it and tells the host through callback; its
 * cancel button only closes it.
 */
public final class RouteActivity extends DialogFragment {
    public static final int DEFAULT_VALUE = 0;

    /** A host that replays its route when the dialog starts it. */
    public interface OnReplayListener {
        void onReplay();
    }

    /** A host that replays its route when the dialog starts it. */
    public interface RouteListener {
        void startReplay();
    }

    public interface Callback {
        void onClosed();
    }

    /** The number of points (or the length) of the route to replay. */
    public final long pointCount;
    public Callback callback;

    public RouteActivity() {
        this(0);
    }

    public RouteActivity(long pointCount) {
        this.pointCount = pointCount;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnReplayListener) {
            callback = ((OnReplayListener) context)::onReplay;
        } else if (context instanceof RouteListener) {
            callback = ((RouteListener) context)::startReplay;
        } else if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_replay_setting, container, false);
        Context context = requireContext();
        TextView durationText = view.findViewById(R.id.tvReplayDuration);
        SeekBar durationBar = view.findViewById(R.id.sbReplayDuration);
        int seconds = AppUtils.getIntPref(10, context, "PREF_ANIMATION_DURATION");
        durationBar.setProgress(Math.max(seconds, 1));
        durationText.setText(getString(R.string.replay_duration, durationBar.getProgress()));
        durationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = Math.max(progress, 1);
                AppUtils.putIntPref(value, context, "PREF_ANIMATION_DURATION");
                durationText.setText(getString(R.string.replay_duration, value));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CheckBox recordVideo = view.findViewById(R.id.cbxRecordVideo);
        recordVideo.setChecked(AppUtils.getBooleanPref(context, "PREF_RECORD_VIDEO"));
        recordVideo.setOnCheckedChangeListener((button, checked) -> AppUtils.putBooleanPref(context, "PREF_RECORD_VIDEO", checked));
        view.findViewById(R.id.btnConfirm).setOnClickListener(new ButtonClickListener(1, this));
        view.findViewById(R.id.btnCancel).setOnClickListener(new ViewActionListener(3, this));
        return view;
    }
}
