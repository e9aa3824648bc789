/*
 * Shows an editable list of contract payment-plan rows and returns the edited list to the calling
 * activity. initData reads any existing OrderPaymentPlan list from the activity's intent, builds
 * one row per plan and then appends a hidden-delete blank row. Typing into that blank row's amount
 * adds a fresh blank row below it and turns the typed row into a real one. mLines and the
 * container's child views are kept in the same order, and each row's 1-based index and delete-icon
 * tag follow from that order. getDataFromView must fill mResultReturnedPlans before saveData puts
 * it into the result intent.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.order.OrderPaymentPlan;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 合同回款计划添加页面
 */
public class SalesContractReturnedPlanAddFragment extends CrmBaseTitleBarSaveDataFragment {
    /**
     * Key used both to read the incoming plans from the intent and to return the edited plans in
     * the result.
     */
    public static final String INTENT_RETURNED_PLAN_PARAM_NAME = "plans";
    /**
     * Sentinel id for rows created on this screen; getResultReturnedPlans turns it into id 0 on
     * output.
     */
    private static final int DEFAULT_ADD_ID = -100;
    @InjectView(R.id.contactInfoLayout)
    private LinearLayout mReturnedPlanContainer;

    /**
     * Holders in the same order as the container's children, so mLines.get(i) describes child i.
     */
    private List<Holder> mLines;
    private List<OrderPaymentPlan> mReturnedPlans;
    /**
     * Stays null until getDataFromView runs; saveData sends whatever it holds.
     */
    private ArrayList<OrderPaymentPlan> mResultReturnedPlans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contracts_returned_plan_add, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = new ProgressDialogUtil(getActivity(), false);
        // getViewHolder appends to this list, so it has to exist before any row is built.
        mLines = new ArrayList<Holder>();
    }

    @Override
    protected void initData() {
        // Without this extra the result is null, and only the blank row is shown.
        mReturnedPlans = (List<OrderPaymentPlan>) getActivity().getIntent().getSerializableExtra(
                INTENT_RETURNED_PLAN_PARAM_NAME);
        if (mReturnedPlans != null) {
            for (OrderPaymentPlan plan : mReturnedPlans) {
                // Passing false shows the delete icon, which also marks the row for output.
                Holder holder = getViewHolder(false);
                holder.returnedPlanDate.setText(DateUtil.dateToString(plan.getPlanDate(), "yyyy-MM-dd"));
                holder.returnedPlanAmount.setText(String.valueOf(plan.getAmount()));
                // Keeping the incoming id lets the output plan carry it instead of 0.
                holder.id = plan.getId();
            }
            updateHolderIndex();
        }
        // The list always ends with one blank row, whether or not plans were passed in.
        addEmptyReturnedPlan();
    }

    /**
     * Inflates one row, appends its holder and view at the same position in mLines and the
     * container, then wires up the delete dialog and the date pickers. isNewLine true hides the
     * delete icon, which is how blank rows stay out of the output.
     */
    private Holder getViewHolder(boolean isNewLine) {
        final Holder holder = new Holder();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sales_contract_edit_item,
                mReturnedPlanContainer, false);
        holder.returnedPlanNum = (TextView) view.findViewById(R.id.returnedPlanNum);
        holder.returnedPlanDate = (EditText) view.findViewById(R.id.returnedPlanDate);
        holder.returnedPlanAmount = (EditText) view.findViewById(R.id.returnedPlanAmount);
        holder.deleteImg = (ImageView) view.findViewById(R.id.contactDeleteImage);
        holder.deleteImgLine = view.findViewById(R.id.contactDeleteImageLine);

        mLines.add(holder);
        mReturnedPlanContainer.addView(view);
        // The child count right after the add is the new row's 1-based position; the third row
        // gets 3.
        holder.index = mReturnedPlanContainer.getChildCount();
        holder.deleteImg.setTag(holder.index);
        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
                dialogUtil.showDialog("确认", "确认删除该回款计划吗？", "确认", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tag is read when the click happens, so updateHolderIndex has
                                // to refresh it after each removal. A tag of 3 removes index 2
                                // from both mLines and the container.
                                int serialSelected = (Integer) v.getTag() - 1;
                                mLines.remove(serialSelected);
                                mReturnedPlanContainer.removeViewAt(serialSelected);
                                updateHolderIndex();
                            }
                        }, null);
            }
        });
        // TYPE_NULL keeps the soft keyboard away, so a date can only be entered through the
        // picker.
        holder.returnedPlanDate.setInputType(InputType.TYPE_NULL);
        // The focus listener opens the picker on the first tap; the click listener below covers
        // taps on a field that already has focus.
        holder.returnedPlanDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final Calendar c = Calendar.getInstance();
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months start at 0, hence the +1; nothing is zero-padded,
                            // so month index 2 and day 5 come out as "3" and "5".
                            holder.returnedPlanDate.setText(new StringBuilder().append(year).append("-")
                                    .append(monthOfYear + 1).append("-").append(dayOfMonth));
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });
        holder.returnedPlanDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        holder.returnedPlanDate.setText(new StringBuilder().append(year).append("-")
                                .append(monthOfYear + 1).append("-").append(dayOfMonth));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        if (isNewLine) {
            setDeleteVisible(holder, false);
        } else {
            setDeleteVisible(holder, true);
        }
        view.setTag(holder);
        return holder;
    }

    /**
     * Renumbers rows 1..n and resets each delete tag by walking the container's children and
     * reading mLines at the same index, which relies on both holding the same rows in the same
     * order.
     */
    private void updateHolderIndex() {
        int childCount = mReturnedPlanContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Holder holder = mLines.get(i);
            holder.index = i + 1;
            holder.returnedPlanNum.setText(String.valueOf(holder.index));
            holder.deleteImg.setTag(holder.index);
        }
    }

    /**
     * The divider line and the delete icon are always shown or hidden together.
     */
    private void setDeleteVisible(Holder holder, boolean isVisible) {
        if (isVisible) {
            holder.deleteImgLine.setVisibility(View.VISIBLE);
            holder.deleteImg.setVisibility(View.VISIBLE);
        } else {
            holder.deleteImgLine.setVisibility(View.GONE);
            holder.deleteImg.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the trailing blank row with the sentinel id; because the row was just appended,
     * mLines.size() equals its position.
     */
    private void addEmptyReturnedPlan() {
        final Holder holder = getViewHolder(true);
        holder.id = DEFAULT_ADD_ID;
        holder.returnedPlanNum.setText(String.valueOf(mLines.size()));
        // Caps the amount at 9 characters.
        holder.returnedPlanAmount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
        holder.returnedPlanAmount.addTextChangedListener(new TextWatcher() {
            // Per-row flag so only the first change to this amount adds a new blank row; clearing
            // the text later does not remove that row.
            boolean isCreatedNewLine = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isCreatedNewLine) {
                    // The recursive call attaches its own watcher, so the chain continues with
                    // each newly typed row.
                    addEmptyReturnedPlan();
                    isCreatedNewLine = true;
                    // The row now shows its delete icon, which makes getResultReturnedPlans
                    // include it.
                    setDeleteVisible(holder, true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private class Holder {
        ImageView deleteImg;
        TextView returnedPlanNum;
        EditText returnedPlanDate;
        EditText returnedPlanAmount;
        /**
         * Server id for loaded rows, or DEFAULT_ADD_ID for rows added here.
         */
        long id;
        /**
         * 1-based position, matching the number shown and the delete tag.
         */
        int index;
        View deleteImgLine;
    }

    @Override
    protected void refreshView() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("回款计划");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        setLeftBtnBack();
    }

    @Override
    protected void saveData() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_RETURNED_PLAN_PARAM_NAME, mResultReturnedPlans);
        // -1 is the value of Activity.RESULT_OK.
        getActivity().setResult(-1, intent);
        getActivity().finish();
    }

    @Override
    protected void getDataFromView() {
        mResultReturnedPlans = getResultReturnedPlans();
    }

    /**
     * Converts every row whose delete icon is shown into a plan, skipping the hidden trailing
     * blank row. An empty or non-numeric amount makes parseFloat throw here.
     */
    private ArrayList<OrderPaymentPlan> getResultReturnedPlans() {
        ArrayList<OrderPaymentPlan> plans = new ArrayList<OrderPaymentPlan>();
        for (int i = 0; i < mLines.size(); i++) {
            Holder holder = mLines.get(i);
            String returnedPlanDate = holder.returnedPlanDate.getText().toString();
            String returnedAmount = holder.returnedPlanAmount.getText().toString();
            if (holder.deleteImg.isShown()) {
                OrderPaymentPlan plan = new OrderPaymentPlan();
                plan.setAmount(Float.parseFloat(returnedAmount));

                // The text is parsed with the pattern "yyyy-MM-dd".
                long time = DateUtil.strToDate(returnedPlanDate, "yyyy-MM-dd").getTime();
                plan.setPlanDate(time);
                // Rows added on this screen go out with id 0.
                if (holder.id == DEFAULT_ADD_ID) {
                    plan.setId(0);
                } else {
                    plan.setId(holder.id);
                }
                // The issue number is the row's 1-based position in mLines.
                plan.setIssue(String.valueOf(i + 1));
                // Every plan is marked OPT_ADD_NEW, whether or not it carries an existing id.
                plan.setOperation(OrderPaymentPlan.OPT_ADD_NEW);
                plans.add(plan);
            }
        }
        return plans;
    }

    @Override
    protected boolean validate() {
        // No checks are run, so saving always goes ahead.
        return true;
    }
}
