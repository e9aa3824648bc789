/*
 * Presents a statistics filter as a full-width window at the top of the screen, shifted down by
 * the "height" extra. It restores the range and project choices passed in the intent into two
 * segmented groups, and shows the range choice, the project choice or both, depending on the
 * user's role code and the statistic type. One shared listener copies each checked button into
 * mCurrentRange or mCurrentProject. A touch that reaches the activity closes it, and on
 * ACTION_DOWN the current choices are first returned as RESULT_OK.
 */
package com.daldelor.mobilecrm.ui.sales.statistic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseActivity;
import com.daldelor.raf.ui.view.radiogroup.SegmentedGroup;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.sales_statices_condition)
public class SalesStaticesConditionActivity extends CrmBaseActivity {
    public static final int ACTIVITY_MODE_DECISION = 9;
    public static final int ACTIVITY_MODE_MANAGER = 10;
    public static final int ACTIVITY_MODE_EXECUTOR = 11;
    /**
     * Range, project and statistic-type codes take distinct values, and the range and project
     * codes are what is returned in the result extras.
     */
    public static final int RANGE_MONTH = 1;
    public static final int RANGE_TOTAL = 2;
    public static final int PORJECT_SALE = 3;
    public static final int PORJECT_CUSTOMER = 4;
    public static final int PORJECT_OPPORTUNITY = 5;
    public static final int PORJECT_CLUE = 6;
    public static final int STATICES_ENTERPRISE = 7;
    public static final int STATICES_MEMBER = 8;
    public static final String STATICES_RANGE_KEY = "statices_range_key";
    public static final String STATICES_PROJECT_KEY = "statices_project_key";
    public static final String STATICES_TYPE_KEY = "statices_type";

    private int mCurrentRange;
    private int mCurrentProject;
    /**
     * Stays -1 when no type is passed, in which case the boss branch changes nothing.
     */
    private int mCurrentStatics = -1;

    @InjectView(R.id.segmented_range)
    private SegmentedGroup mRangeSegment;
    @InjectView(R.id.segmented_project)
    private SegmentedGroup mProjectSegment;
    @InjectView(R.id.range_layout)
    private LinearLayout mRangeLayout;
    @InjectView(R.id.project_layout)
    private LinearLayout mProjectLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化位置
     */
    private void init() {
        Intent it = getIntent();
        if (it != null) {
            mCurrentStatics = it.getIntExtra(SalesStaticesConditionActivity.STATICES_TYPE_KEY, -1);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 获取屏幕宽度
        DisplayMetrics ms = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(ms);
        // 弹出框位于顶部
        lp.gravity = Gravity.TOP;
        // A missing "height" extra gives 0, placing the window at the very top.
        int height = getIntent().getIntExtra("height", 0);
        lp.y = height; // 新位置Y坐标
        // Using the display's full pixel width makes the window span the screen.
        lp.width = ms.widthPixels; // 宽度
        getWindow().setAttributes(lp);
        OnSegmentCheckListener checkListener = new OnSegmentCheckListener();
        // Both groups share one listener; their button ids differ, so its switch can tell a range
        // from a project.
        mRangeSegment.setOnCheckedChangeListener(checkListener);
        mProjectSegment.setOnCheckedChangeListener(checkListener);

        // The listeners are registered before the check calls below, so restoring a choice also
        // writes it back; a missing range of -1 checks "total" and becomes RANGE_TOTAL.
        mCurrentRange = it.getIntExtra(STATICES_RANGE_KEY, -1);
        mCurrentProject = it.getIntExtra(STATICES_PROJECT_KEY, -1);
        // A boss sees the project choice only for the member statistic; a manager always sees both
        // choices, and every other role sees only the range.
        if ("role_boss".equals(userAccount.getRoleCode())) {
            if (mCurrentStatics == STATICES_ENTERPRISE) {
                mRangeLayout.setVisibility(View.VISIBLE);
                mProjectLayout.setVisibility(View.GONE);
                setRangeCheck();
            } else if (mCurrentStatics == STATICES_MEMBER) {
                mRangeLayout.setVisibility(View.VISIBLE);
                mProjectLayout.setVisibility(View.VISIBLE);
                setRangeCheck();
                setProjectCheck();
            }
        } else if ("role_manager".equals(userAccount.getRoleCode())) {
            mRangeLayout.setVisibility(View.VISIBLE);
            mProjectLayout.setVisibility(View.VISIBLE);
            setRangeCheck();
            setProjectCheck();
        } else {
            mRangeLayout.setVisibility(View.VISIBLE);
            mProjectLayout.setVisibility(View.GONE);
            setRangeCheck();
        }

    }

    /**
     * 设置周期选择
     */
    private void setRangeCheck() {
        // Any value other than RANGE_MONTH, including -1, selects the total button.
        if (mCurrentRange == RANGE_MONTH) {
            mRangeSegment.check(R.id.bnt_month);
        } else {
            mRangeSegment.check(R.id.bnt_total);
        }
    }

    /**
     * 设置项目选择前状态
     */
    private void setProjectCheck() {
        // An unknown value leaves no button checked, and mCurrentProject keeps that value, such as
        // -1.
        switch (mCurrentProject) {
            case PORJECT_SALE:
                mProjectSegment.check(R.id.bnt_sale);
                break;
            case PORJECT_CUSTOMER:
                mProjectSegment.check(R.id.bnt_customer);
                break;
            case PORJECT_OPPORTUNITY:
                mProjectSegment.check(R.id.bnt_opportunity);
                break;
            case PORJECT_CLUE:
                mProjectSegment.check(R.id.bnt_cule);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed.
        final int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            // The result follows the visible segments, so the project is sent as -1 wherever its
            // segment is hidden.
            if("role_boss".equals(userAccount.getRoleCode())){
                if (mCurrentStatics == STATICES_ENTERPRISE) {
                    Intent it = new Intent();
                    it.putExtra(STATICES_RANGE_KEY, mCurrentRange);
                    it.putExtra(STATICES_PROJECT_KEY, -1);
                    setResult(Activity.RESULT_OK, it);
                } else if (mCurrentStatics == STATICES_MEMBER) {
                    Intent it = new Intent();
                    it.putExtra(STATICES_RANGE_KEY, mCurrentRange);
                    it.putExtra(STATICES_PROJECT_KEY, mCurrentProject);
                    setResult(Activity.RESULT_OK, it);
                }
            } else if ("role_manager".equals(userAccount.getRoleCode())){
                Intent it = new Intent();
                it.putExtra(STATICES_RANGE_KEY, mCurrentRange);
                it.putExtra(STATICES_PROJECT_KEY, mCurrentProject);
                setResult(Activity.RESULT_OK, it);
            } else {
                Intent it = new Intent();
                it.putExtra(STATICES_RANGE_KEY, mCurrentRange);
                it.putExtra(STATICES_PROJECT_KEY, -1);
                setResult(Activity.RESULT_OK, it);
            }
            break;
        }
        }
        // finish runs for every event that reaches this method, while a result is set only on
        // ACTION_DOWN.
        finish();
        return super.onTouchEvent(event);
    }

    private class OnSegmentCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Handles the button ids of both groups; any other id leaves both fields unchanged.
            switch (checkedId) {
            case R.id.bnt_month:
                mCurrentRange = RANGE_MONTH;
                break;
            case R.id.bnt_total:
                mCurrentRange = RANGE_TOTAL;
                break;
            case R.id.bnt_sale:
                mCurrentProject = PORJECT_SALE;
                break;
            case R.id.bnt_customer:
                mCurrentProject = PORJECT_CUSTOMER;
                break;
            case R.id.bnt_opportunity:
                mCurrentProject = PORJECT_OPPORTUNITY;
                break;
            case R.id.bnt_cule:
                mCurrentProject = PORJECT_CLUE;
                break;
            }
        }
    }
}
