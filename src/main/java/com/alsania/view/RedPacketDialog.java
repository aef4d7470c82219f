/*
 * Lets a user choose a red-packet amount and a number of copies from options the server supplies,
 * then send the packet to a room. The constructor inflates the views and at once requests the
 * config. The dialog is shown only when a successful config response arrives; that response fills
 * in the rules, hint, balance and both option lists. Tapping a selector opens its list with a
 * cover behind it, and picking an item stores it. Send checks the copy count and queues a request,
 * and canSend blocks further sends until a response is handled.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.NumberAdapter;
import com.alsania.data.ProfileInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.fragment.InputFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RedPacketDialog {

    private ListView numberList;
    private ListView valueList;
    private NumberAdapter adapter;
    private Context context;
    private View rootView;
    private View rootLayout;
    private View packetLayout;
    private RelativeLayout valueLayout;
    private RelativeLayout numberLayout;
    private TextView valueText;
    private TextView numberText;
    private View coverView;
    private ImageButton closeButton;
    private TextView titleView;
    private TextView rule1View;
    private TextView rule2View;
    private TextView surplusView;
    private EditText valueInput;
    private Button sendButton;

    /**
     * Limits parsed from the config response; minCopies and maxCopies bound the copy count that
     * sendPacket checks.
     */
    private int minValue;
    private int maxCopies;
    private int unitValue;
    private int minCopies;
    /**
     * Option strings for the two pop-up lists, filled from space-separated config values; handling
     * a config response adds to them and never clears them.
     */
    private ArrayList<String> valueOptions = new ArrayList();
    private ArrayList<String> numberOptions = new ArrayList();

    private boolean sending = false;
    private int roomId;
    private int userId;
    private InputFragment fragment;
    private InputFragmentDialog dialog;
    /**
     * The current choices: each is set to the first option when the config arrives and replaced
     * when a list item is tapped. sendPacket sends these values.
     */
    private int selectedValue;
    private int selectedCopies;
    private Activity activity;
    /**
     * False from the moment a send request is queued until its response is handled, so repeated
     * taps cannot queue a second packet.
     */
    private boolean canSend = true;

    /**
     * The context must be an Activity, and also a BaseActivity for the config request made at the
     * end of construction; otherwise the casts throw ClassCastException.
     */
    public RedPacketDialog(InputFragment fragment, Context context, int roomId, int userId) {
        this.fragment = fragment;
        this.context = context;
        this.activity = (Activity) context;
        this.roomId = roomId;
        this.userId = userId;
        dialog = new InputFragmentDialog(context, R.style.red_packet_dialog_style, fragment);
        initViews();
    }

    private void initViews() {
        rootView = View.inflate(context, R.layout.dialog_redpacket_select, null);
        rootLayout = rootView.findViewById(R.id.rl_red_packet_root);
        packetLayout = rootView.findViewById(R.id.rl_red_packet);
        // The click listener's switch has no case for the packet area, so taps on it do nothing
        // and do not reach the root layout, whose tap would close the dialog.
        packetLayout.setOnClickListener(clickListener);
        coverView = rootView.findViewById(R.id.view_red_packet_cover);
        coverView.setOnClickListener(clickListener);
        rootLayout.setOnClickListener(clickListener);
        titleView = rootView.findViewById(R.id.textView_title);
        closeButton = rootView.findViewById(R.id.imageButton_close);
        rule1View = rootView.findViewById(R.id.textView_rule1);
        rule2View = rootView.findViewById(R.id.textView_rule2);
        surplusView = rootView.findViewById(R.id.textView_red_packet_surplus_lebi);
        valueInput = rootView.findViewById(R.id.editText_value);
        valueLayout = rootView.findViewById(R.id.rl_packet_value);
        valueText = rootView.findViewById(R.id.tv_packet_value);
        valueLayout.setOnClickListener(clickListener);
        numberLayout = rootView.findViewById(R.id.rl_packet_number);
        numberText = rootView.findViewById(R.id.tv_packet_number);
        numberLayout.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        sendButton = rootView.findViewById(R.id.button_red_packet_send_send);
        sendButton.setOnClickListener(clickListener);
        numberList = rootView.findViewById(R.id.select_num_list_view);
        valueList = rootView.findViewById(R.id.select_value_list_view);
        // The config request goes out as soon as the views exist; showDialog is called from its
        // response.
        requestGameConfig();
    }

    /**
     * Makes the window fill the screen with the inflated view; it runs when the config response
     * succeeds.
     */
    public void showDialog() {
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(mLayoutParams);
        dialog.setContentView(rootView);
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    /**
     * Closes whichever option list is open, along with the cover, and returns true if it closed
     * one. Callers can then treat the tap as closing the list rather than the dialog.
     */
    private boolean hideOptions() {
        if (numberList.isShown()) {
            numberList.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            return true;
        } else if (valueList.isShown()) {
            valueList.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void showNumberOptions() {
        // A new adapter is built each time a list opens; the adapter field is shared with
        // showValueOptions and holds whichever list opened last.
        adapter = new NumberAdapter(context, numberOptions);
        numberList.setAdapter(adapter);
        numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String option = numberOptions.get(position);
                numberText.setText(option);
                selectedCopies = Integer.parseInt(option);
                hideOptions();
            }
        });
        // The list is placed relative to the packet layout: its left margin is the selector's
        // window x minus the packet's. E.g. a packet at x=40 and a selector at x=200 give a margin
        // of 160.
        int[] coordinate = new int[2];
        packetLayout.getLocationInWindow(coordinate);
        int packetLeft = coordinate[0];

        numberLayout.getLocationInWindow(coordinate);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) numberList.getLayoutParams();
        lp.leftMargin = coordinate[0] - packetLeft;
        numberList.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.VISIBLE);
    }

    private void showValueOptions() {
        adapter = new NumberAdapter(context, valueOptions);
        valueList.setAdapter(adapter);
        valueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String option = valueOptions.get(position);
                valueText.setText(option);
                selectedValue = Integer.parseInt(option);
                hideOptions();
            }
        });
        int[] coordinate = new int[2];
        packetLayout.getLocationInWindow(coordinate);
        int packetLeft = coordinate[0];

        valueLayout.getLocationInWindow(coordinate);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) valueList.getLayoutParams();
        lp.leftMargin = coordinate[0] - packetLeft;
        valueList.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.VISIBLE);
    }

    private void requestGameConfig() {
        HashMap<Object, Object> map = new HashMap<>();
        // Sent with no parameters; the response to id 20101 carries the config under gameConf and
        // is handled in handleResult.
        TaskRequest request = new TaskRequest(20101, map);
        ((BaseActivity) context).addTask(request, context, handler);
    }

    private void sendPacket() {
        try {
            HashMap map = new HashMap<>();
            final int value = selectedValue;
            final int copy = selectedCopies;
            // The copy count must lie within minCopies..maxCopies, inclusive; e.g. with limits 1
            // and 10, copies of 0 or 11 show the error toast, clear the value input and send
            // nothing.
            if (minCopies > copy || copy > maxCopies) {
                Utils.showToast(context, context.getResources().getString(R.string.red_packet_send_error));
                valueInput.setText("");
                return;
            }
            // While a send is already in progress, the tap is ignored without any message.
            if (canSend) {
                map.put("coinAmount", "" + value);
                map.put("copies", "" + copy);
                map.put("uid", userId);
                map.put("roomId", roomId);
                map.put("packetType", 0);
                TaskRequest task = new TaskRequest(
                        20102, map);
                ((BaseActivity) context).addTask(task, context, handler);
                canSend = false;
            }
        } catch (Exception e) {
            // Any exception while building or queuing the request shows the same error toast.
            Utils.showToast(context, context.getResources().getString(R.string.red_packet_send_error));
        }
    }

    /**
     * Receives task results with msg.what as the request id and msg.obj as the response map.
     * Exceptions from handleResult, such as a failed parse, are printed and dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            try {
                handleResult(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that Utils.isFastDoubleClick reports as too quick are dropped before any
            // action.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.rl_packet_value:
                    showValueOptions();
                    break;
                case R.id.rl_packet_number:
                    showNumberOptions();
                    break;
                case R.id.button_red_packet_send_send:
                    sendPacket();
                    break;
                case R.id.view_red_packet_cover:
                    hideOptions();
                    break;
                case R.id.imageButton_close:
                case R.id.rl_red_packet_root:
                    // Close and background taps first collapse an open option list; only when no
                    // list is open do they dismiss the dialog.
                    if (!hideOptions()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * params[0] is the request id and params[1] the response map, which must hold an int status
     * code and a message; a null map is ignored.
     */
    private void handleResult(Object... params) {
        sending = false;
        int requestId = (int) params[0];
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        if (map != null) {
            int result = (int) map.get(ApiConfig.statusCodeKey);
            String msg = (String) map.get(ApiConfig.messageKey);
            switch (requestId) {
                case 20101:
                    if (result == ApiConfig.successCode) {
                        String limitation;
                        ProfileInfo info = (ProfileInfo) map.get("gameConf");
                        // The hint joins two config values with a dash; e.g. getIncome '10' and
                        // getHeight '1000' give the hint '10-1000'.
                        limitation = info.getIncome() + "-" + info.getHeight();
                        valueInput.setHint(limitation);
                        // These getters must return integer strings; otherwise parseInt throws and
                        // the rest of the response is skipped, so the dialog is not shown.
                        minValue = Integer.parseInt(info.getHeight());
                        maxCopies = Integer.parseInt(info.getSchool());
                        unitValue = Integer.parseInt(info.getIncome());
                        minCopies = Integer.parseInt(info.getEmail());
                        String rule1 = String.format(context.getResources().getString(R.string.red_packet_send_rule1), info.getHobby());
                        String rule2 = String.format(context.getResources().getString(R.string.red_packet_send_rule2), info.getWeight());
                        String highlightColor = context.getResources().getString(R.color.red_packet_red);
                        // Highlighting starts at a fixed offset and runs for the length of the
                        // inserted value: from char 9 in rule1 and char 3 in rule2. E.g. a hobby
                        // of '100' colors rule1 from index 9 up to index 12.
                        Utils.highlightText(rule1View, highlightColor, rule1, 9, 9 + info.getHobby().length());
                        Utils.highlightText(rule2View, highlightColor, rule2, 3, 3 + info.getWeight().length());
                        surplusView.setText(info.getLocation());
                        titleView.setText(context.getResources().getString(R.string.red_packet_send));
                        // The options are space-separated; e.g. '10 50 100' gives three value
                        // options, with '10' chosen first. Consecutive spaces give empty entries,
                        // which throw if parsed.
                        String[] value = info.getConstellation().split(" ");
                        for (String name : value) {
                            valueOptions.add(name);
                        }
                        if (valueOptions != null && valueOptions.size() > 0) {
                            valueText.setText(valueOptions.get(0));
                            selectedValue = Integer.parseInt(valueOptions.get(0));
                        }
                        String[] number = info.getAge().split(" ");
                        for (String name : number) {
                            numberOptions.add(name);
                        }
                        if (numberOptions != null && numberOptions.size() > 0) {
                            numberText.setText(numberOptions.get(0));
                            selectedCopies = Integer.parseInt(numberOptions.get(0));
                        }
                        showDialog();
                    } else {
                        Utils.showToast(context.getApplicationContext(), msg);
                    }
                    break;
                case 20102:
                    if (result == ApiConfig.successCode) {
                        Utils.showToast(context.getApplicationContext(), "红包发送成功");
                        dialog.dismiss();
                    } else {
                        Utils.showToast(context.getApplicationContext(), msg);
                    }
                    // canSend is restored whatever the outcome, so a failed send can be tried
                    // again; a success also dismisses the dialog.
                    canSend = true;
                    break;
            }

        }
    }

}
