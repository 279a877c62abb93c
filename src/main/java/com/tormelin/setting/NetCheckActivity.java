package com.tormelin.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.net.utils.NetUtil;
import com.tormelin.net.utils.SocketNetMonitor;

/**
 * Network check: probes the connection to the server and shows whether it can be reached.
 */
public class NetCheckActivity extends BaseActivity {
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_net_check);
        resultView = findViewById(R.id.result);
        resultView.setText(R.string.net_check_running);
        FrameConst.execute(new Runnable() {
            @Override
            public void run() {
                SocketNetMonitor.INSTANCE.refreshNetworkState();
                final boolean ok = NetUtil.isNetworkAvailable() && SocketNetMonitor.INSTANCE.isNetworkAvailable();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultView.setText(ok ? R.string.net_check_ok : R.string.net_check_failed);
                    }
                });
            }
        });
    }
}
