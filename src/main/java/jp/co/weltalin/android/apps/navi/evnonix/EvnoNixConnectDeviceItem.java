/*
 * Builds one list row for a device, showing its name and a status line whose icon and text follow
 * the given ConnectStatus. The constructor fixes name, address, status and a remocon flag, and
 * createView reads them each time a row is inflated. The remocon flag changes only the text shown
 * in the UNCONNECTED state.
 */
package jp.co.weltalin.android.apps.navi.evnonix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.config.ConfigItemAdapter;
import jp.co.weltalin.android.apps.navi.ui.config.FragmentSpec;
import jp.co.weltalin.android.apps.navi.ui.config.ValueConfigItem;

public class EvnoNixConnectDeviceItem<T> extends ValueConfigItem<T> {
    private Context context;
    private String deviceName = null;
    private ConnectStatus status = ConnectStatus.UNCONNECTED;
    private String address = "";
    /**
     * True only when the name exactly equals the single string tested in the constructor; a null
     * name never sets it.
     */
    private boolean remocon = false;

    /**
     * connectStatus must be non-null, since createView switches on it and a switch on a null enum
     * throws NullPointerException; a null deviceName is shown as "unknown".
     */
    public EvnoNixConnectDeviceItem(Context context, String deviceName, String address, ConnectStatus connectStatus) {
        this.context = context;
        if (deviceName == null) {
            this.deviceName = "unknown";
        } else {
            this.deviceName = deviceName;
            if (deviceName.equals("SB-Car-Remocon")) {
                this.remocon = true;
            }
        }
        this.address = address;
        this.status = connectStatus;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_evnonix_connect_status, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.frameTitle);
        ImageView imageView = (ImageView) view.findViewById(R.id.connectingIcon);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.connectingProg);
        textView.setText(this.deviceName);
        TextView textView2 = (TextView) view.findViewById(R.id.connectingStatus);
        // Each status sets the icon, progress bar and text on its own and returns the same
        // inflated view.
        switch (status) {
            case CONNECTED:
                imageView.setImageResource(R.drawable.icon_circle_green);
                progressBar.setVisibility(View.GONE);
                // Connected: green icon, no progress bar, and text meaning "connected".
                textView2.setText("接続済み");
                return view;
            case CONNECTING:
                // show the progress bar in place of the icon, at the icon's size
                imageView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                int measuredHeight = imageView.getMeasuredHeight();
                int measuredWidth = imageView.getMeasuredWidth();
                imageView.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(measuredWidth, measuredHeight);
                layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.lbl_margin), 0, 0, 0);
                layoutParams.gravity = 16;
                progressBar.setLayoutParams(layoutParams);
                progressBar.setVisibility(View.VISIBLE);
                textView2.setText("接続中");
                return view;
            case UNCONNECTED:
                imageView.setImageResource(R.drawable.icon_circle_gray_top);
                progressBar.setVisibility(View.GONE);
                // An unconnected remocon reads as connectable; any other unconnected device reads
                // as not connectable.
                if (remocon) {
                    textView2.setText("接続可");
                    return view;
                }
                textView2.setText("接続不可");
                return view;
            default:
                return view;
        }
    }

    public String getAddress() {
        return this.address;
    }

    @Override
    public FragmentSpec execute(ConfigItemAdapter configItemAdapter) {
        // Returns null instead of a FragmentSpec.
        return null;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public enum ConnectStatus {
        CONNECTED,
        UNCONNECTED,
        CONNECTING
    }

    public boolean isRemocon() {
        return this.remocon;
    }
}
