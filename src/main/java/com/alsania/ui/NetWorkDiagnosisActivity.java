/*
 * Runs a step-by-step connection check against the app server and prints each step's result.
 * startDiagnosis clears the log and runs diagnose on a new background thread. diagnose reports the
 * active network, parses the base URL, resolves its host, opens a TCP connection and makes one GET
 * call, stopping at the first failed step after the URL. Each result goes through post to the UI
 * thread, where appendLine adds it to the shared log; when the thread ends, the done line is added
 * and the button is enabled again.
 */
package com.alsania.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.http.HttpRequest2;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * 网络诊断：检查本机网络状态，以及到应用服务器的域名解析、TCP 连接和接口访问，逐条显示结果。
 */
public class NetWorkDiagnosisActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Milliseconds the TCP step waits before the connection counts as failed.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private TextView resultView;
    private Button startButton;
    private Thread diagnosisThread;
    /**
     * Changed only on the UI thread, through post or runOnUiThread.
     */
    private final StringBuilder log = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_diagnosis);
        init();
        startDiagnosis();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_nav_title)).setText(TextUtils.isEmpty(title) ? getString(R.string.diagnosis_title) : title);
        resultView = (TextView) findViewById(R.id.tv_diagnosis_result);
        startButton = (Button) findViewById(R.id.btn_diagnosis_start);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_diagnosis_start:
                startDiagnosis();
                break;
            default:
                break;
        }
    }

    private void startDiagnosis() {
        // A tap while a run is still alive is ignored, so a second thread is not started.
        if (diagnosisThread != null && diagnosisThread.isAlive()) {
            return;
        }
        log.setLength(0);
        resultView.setText("");
        // The button stays disabled until the thread's final runOnUiThread block enables it.
        startButton.setEnabled(false);
        startButton.setText(R.string.diagnosis_running);
        diagnosisThread = new Thread() {
            @Override
            public void run() {
                diagnose();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendLine(getString(R.string.diagnosis_done));
                        startButton.setEnabled(true);
                        startButton.setText(R.string.diagnosis_again);
                    }
                });
            }
        };
        diagnosisThread.start();
    }

    private void diagnose() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service or an active network, the no-network line is posted and the server
        // checks still run.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            post(getString(R.string.diagnosis_network, info.getTypeName()));
        } else {
            post(getString(R.string.diagnosis_no_network));
        }
        // The address buildUrl gives for an empty path is the one the following steps check.
        String baseUrl = HttpRequest2.buildUrl("", 1);
        post(getString(R.string.diagnosis_server, baseUrl));
        String host;
        int port;
        try {
            URL url = new URL(baseUrl);
            host = url.getHost();
            // Without an explicit port, the scheme's default is used: 443 for https, 80 for http.
            port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        } catch (Exception e) {
            // An address that cannot be parsed ends the run; the line shows NetConfig's current
            // host instead.
            post(getString(R.string.diagnosis_bad_url, String.valueOf(NetConfig.getCurrentHost())));
            return;
        }
        // Each step's time is measured from its own start, in milliseconds.
        long start = System.currentTimeMillis();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            StringBuilder ips = new StringBuilder();
            for (InetAddress address : addresses) {
                if (ips.length() > 0) {
                    ips.append(", ");
                }
                ips.append(address.getHostAddress());
            }
            post(getString(R.string.diagnosis_dns_ok, host, ips.toString(), System.currentTimeMillis() - start));
        } catch (Exception e) {
            post(getString(R.string.diagnosis_dns_fail, host, e.getMessage()));
            // A failed lookup ends the run, so the connect and HTTP steps are skipped.
            return;
        }
        start = System.currentTimeMillis();
        Socket socket = new Socket();
        try {
            // Waits at most CONNECT_TIMEOUT; the host name is resolved again to build the address.
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            post(getString(R.string.diagnosis_tcp_ok, host, port, System.currentTimeMillis() - start));
        } catch (Exception e) {
            post(getString(R.string.diagnosis_tcp_fail, host, port, e.getMessage()));
            return;
        } finally {
            // The socket only proves that the port accepts connections, and it is closed on
            // success and failure alike.
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
        start = System.currentTimeMillis();
        String body = HttpRequest2.call("GET", HttpRequest2.buildUrl("v2/homepage/versionInfo", 1), new RequestParams());
        // Only a body equal to fail is reported as a failure; any other reply counts as reached,
        // whatever it contains.
        if ("fail".equals(body)) {
            post(getString(R.string.diagnosis_http_fail));
        } else {
            post(getString(R.string.diagnosis_http_ok, System.currentTimeMillis() - start));
        }
    }

    /**
     * The background steps report through here, so the TextView is changed only on the UI thread.
     */
    private void post(final String line) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appendLine(line);
            }
        });
    }

    private void appendLine(String line) {
        log.append(line).append('\n');
        // The whole log is set each time, so resultView always shows the full run so far.
        resultView.setText(log.toString());
    }

    @Override
    public void refresh(Object... params) {
    }
}
