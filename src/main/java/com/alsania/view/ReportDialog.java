/*
 * Builds the content view of a report-reason picker: a list of reasons read from ResourceManager
 * as one comma-separated string, plus a cancel action. createView inflates the layout, fills the
 * list and wires the listeners, and every action dismisses through the DialogBuilder passed in. A
 * tapped reason goes, together with the type given at construction, either to the RoleManageDialog
 * or to the InputFragment, depending on which constructor was used.
 */
package com.alsania.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mifeng.ui.R;
import com.alsania.resource.ResourceManager;
import com.alsania.show.fragment.InputFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportDialog {

    private Context context;
    private DialogBuilder dialogListener;
    /**
     * Each constructor sets only one of callback and fragment; the item listener clears it after
     * its first delivery.
     */
    private RoleManageDialog callback;
    /**
     * Passed back unchanged with the chosen reason.
     */
    private int type;

    private View contentView;

    private RecyclerView typeList;
    private TextView cancelText;

    private List<String> reportTypes;
    private ReportTypeAdapter typeAdapter;

    private InputFragment fragment;
    public ReportDialog(Context context, DialogBuilder dialogListener, RoleManageDialog callback, int type) {
        this.context = context;
        this.dialogListener = dialogListener;
        this.callback = callback;
        this.type = type;
    }
    public ReportDialog(Context context, DialogBuilder dialogListener, InputFragment fragment, int type) {
        this.context = context;
        this.dialogListener = dialogListener;
        this.fragment = fragment;
        this.type = type;
    }

    public View createView() {
        contentView = View.inflate(context, R.layout.report_type_dialog,null);
        typeList = (RecyclerView) contentView.findViewById(R.id.rv_report_type);
        cancelText = (TextView) contentView.findViewById(R.id.tv_report_type_dialog_cancel);

        // A stored string such as "Spam,Abuse" becomes two rows; when none is stored the list
        // stays empty.
        String reportType = ResourceManager.getReportType();
        reportTypes = new ArrayList<>();
        if(reportType != null)
            reportTypes = Arrays.asList(reportType.split(","));
        typeList.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider));
        typeList.addItemDecoration(divider);
        typeAdapter = new ReportTypeAdapter(R.layout.recycle_report_type, reportTypes);
        typeList.setAdapter(typeAdapter);

        // Must come after the adapter is built, because bindListeners registers on typeAdapter.
        bindListeners();

        return contentView;
    }

    private void bindListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.dismiss();
            }
        });
        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores a position that lies past the end of the reason list.
                if(reportTypes.size() > position) {
                    // the chosen type is delivered only once, to whichever receiver was given
                    if(callback != null) {
                        callback.submitNote(reportTypes.get(position), type);
                        callback = null;
                    } else if(fragment != null) {
                        fragment.showUserPanel(reportTypes.get(position), type);
                        fragment = null;
                    }
                    // Dismisses after a valid pick, even when both receivers were already used.
                    dialogListener.dismiss();
                }
            }
        });
    }

    /**
     * Binds each reason string to the tv_report_type view of its row.
     */
    class ReportTypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public ReportTypeAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv_report_type, item);
        }
    }
}
