/*
 * Hosts a statistics screen whose title bar tabs swap a child fragment (enterprise or member view)
 * in R.id.decision_container, and whose right button opens a top-anchored dialog of segmented
 * range and project choices. Segment clicks only update the pending values (mCurrentClickRange,
 * mCurrentClickProject). Dismissing the dialog by the query button or an outside touch copies them
 * into the applied values and rebuilds the child, while dismissing by back restores the segments
 * to the applied values. A second path passes the applied values to SalesStaticesConditionActivity
 * and applies what it returns in onActivityResult. currentTag is shared by all these paths to
 * choose which child to build and which dialog rows to show.
 */
package com.daldelor.mobilecrm.ui.sales.statistic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.raf.ui.view.dialog.TransparentDialog;
import com.daldelor.raf.ui.view.radiogroup.SegmentedGroup;
import com.daldelor.raf.ui.view.titlebar.Title;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售决策
 * 
 */
public class SalesStatisticsDecisionFragment extends CrmBaseTitleBarLoadDataFragment
{
    /**
     * Starts as ENTERPRISE to match the child built in onCreateView and the tab selected in
     * setTitleBarTitles; only TitleTabCliclListener changes it.
     */
    private String currentTag = ENTERPRISE;
    private static final String ENTERPRISE = "enterprise";
    private static final String MEMBER = "member";

    private Button query;
    private View mDailogView;
    private TransparentDialog mDailog;
    private SegmentedGroup mRangeSegment;
    private SegmentedGroup mProjectSegment;
    private View mProjectLayout;
    private View mRangLayout;
    /**
     * Applied range and project, passed to every child fragment built by showFragment.
     */
    private int mCurrentRange = SalesStaticesConditionActivity.RANGE_MONTH;
    private int mCurrentProject = SalesStaticesConditionActivity.PORJECT_SALE;
    /**
     * Pending choices written by OnSegmentCheckListener while the dialog is open; they become
     * applied only when the dialog is dismissed other than by back.
     */
    private int mCurrentClickRange = SalesStaticesConditionActivity.RANGE_MONTH;
    private int mCurrentClickProject = SalesStaticesConditionActivity.PORJECT_SALE;

    /**
     * Set by the dialog key listener so the dismiss listener can tell a back press from a query or
     * outside touch; onDismiss clears it in both branches.
     */
    private boolean isKeyBack = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sales_statices_decision, null);
        // Builds the enterprise child with the applied range and project each time the view is
        // created; the transaction targets R.id.decision_container inside the view just inflated.
        showFragment(ENTERPRISE, mCurrentRange, mCurrentProject);
        return view;
    }

    /**
     * Builds the dialog and wires its listeners only on the first call; later calls reuse the same
     * views, so segment selections persist between openings, and only row visibility is reset
     * before showing.
     */
    private void showDailog()
    {
        if (mDailogView == null)
        {
            mDailogView = LayoutInflater.from(getActivity()).inflate(R.layout.sales_statices_condition, null);
            mDailog = new TransparentDialog(getActivity(), R.style.SalesStaticesPowWindoStyle2, mDailogView, 0, 50, Gravity.TOP,
                    R.style.dialogAnim);
            DisplayMetrics ms = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(ms);
            // Stretches the dialog window to the full screen width read from the default display.
            mDailog.getWindow().getAttributes().width = ms.widthPixels;
            // An outside touch dismisses without setting isKeyBack, so it applies the pending
            // choices just like the query button.
            mDailog.setCanceledOnTouchOutside(true);
            mDailog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Back discards the clicks: the segments are re-checked from the applied
                    // values, e.g. clicking total while month is applied and then pressing back
                    // re-checks bnt_month.
                    if (isKeyBack)
                    {
                        isKeyBack = false;
                        setRangeCheck();
                        setProjectCheck();
                    }
                    else
                    {
                        // Any other dismissal applies the pending values and rebuilds the child,
                        // even when nothing was changed.
                        mCurrentRange = mCurrentClickRange;
                        mCurrentProject = mCurrentClickProject;
                        showFragment(currentTag, mCurrentRange, mCurrentProject);
                        isKeyBack = false;
                    }
                }
            });
            mRangLayout = mDailogView.findViewById(R.id.range_layout);
            mProjectLayout = mDailogView.findViewById(R.id.project_layout);

            mRangeSegment = (SegmentedGroup) mDailogView.findViewById(R.id.segmented_range);
            mProjectSegment = (SegmentedGroup) mDailogView.findViewById(R.id.segmented_project);

            // One listener serves both groups; it tells them apart by the checked button id.
            OnSegmentCheckListener ck = new OnSegmentCheckListener();
            mRangeSegment.setOnCheckedChangeListener(ck);
            mProjectSegment.setOnCheckedChangeListener(ck);
            mDailog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Only records the back key; returning false leaves the default handling in
                    // place, so the dialog is still cancelled and the dismiss listener runs.
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_BACK:
                            isKeyBack = true;
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            });
            query = (Button) mDailogView.findViewById(R.id.sales_statices_query);
            // The button only dismisses; applying the choices happens in the dismiss listener.
            query.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (mDailog.isShowing())
                    {
                        mDailog.dismiss();
                    }
                }
            });
        }
        // The enterprise view has no project choice, so its project row is hidden; the member view
        // shows both rows.
        if (ENTERPRISE.equals(currentTag))
        {
            mRangLayout.setVisibility(View.VISIBLE);
            mProjectLayout.setVisibility(View.GONE);
        }
        else
        {
            mRangLayout.setVisibility(View.VISIBLE);
            mProjectLayout.setVisibility(View.VISIBLE);
        }

        mDailog.show();
    }

    /**
     * Any value other than RANGE_MONTH selects the total button.
     */
    private void setRangeCheck()
    {
        if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH)
        {
            mRangeSegment.check(R.id.bnt_month);
        }
        else
        {
            mRangeSegment.check(R.id.bnt_total);
        }
    }

    /**
     * Values outside the four project constants leave the current selection unchanged.
     */
    private void setProjectCheck()
    {
        switch (mCurrentProject)
        {
            case SalesStaticesConditionActivity.PORJECT_SALE:
                mProjectSegment.check(R.id.bnt_sale);
                break;
            case SalesStaticesConditionActivity.PORJECT_CUSTOMER:
                mProjectSegment.check(R.id.bnt_customer);
                break;
            case SalesStaticesConditionActivity.PORJECT_OPPORTUNITY:
                mProjectSegment.check(R.id.bnt_opportunity);
                break;
            case SalesStaticesConditionActivity.PORJECT_CLUE:
                mProjectSegment.check(R.id.bnt_cule);
                break;
        }
    }

    /**
     * Creates a new child on each call and replaces whatever is in the container under the given
     * tag, so each call reloads the statistics; a tag other than ENTERPRISE or MEMBER does
     * nothing.
     */
    private void showFragment(String tag, int range, int project)
    {
        Fragment fg = null;
        if (ENTERPRISE.equals(tag))
        {
            fg = new SalesStatisticsEnterpriseFragment();
            Bundle bundle = new Bundle();
            // Keys the child reads back from its arguments.
            bundle.putInt("statices_range_key", range);
            bundle.putInt("statices_project_key", project);
            fg.setArguments(bundle);
        }
        else if (MEMBER.equals(tag))
        {
            fg = new SalesStatisticsMemberFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("statices_range_key", range);
            bundle.putInt("statices_project_key", project);
            fg.setArguments(bundle);
        }
        if (fg != null)
        {
            getChildFragmentManager().beginTransaction().replace(R.id.decision_container, fg, tag).commit();
        }

    }

    @Override
    protected void initData()
    {
    }

    private class OnSegmentCheckListener implements RadioGroup.OnCheckedChangeListener
    {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            switch (checkedId)
            {
                case R.id.bnt_month:
                    mCurrentClickRange = SalesStaticesConditionActivity.RANGE_MONTH;
                    break;
                case R.id.bnt_total:
                    mCurrentClickRange = SalesStaticesConditionActivity.RANGE_TOTAL;
                    break;
                case R.id.bnt_sale:
                    mCurrentClickProject = SalesStaticesConditionActivity.PORJECT_SALE;
                    break;
                case R.id.bnt_customer:
                    mCurrentClickProject = SalesStaticesConditionActivity.PORJECT_CUSTOMER;
                    break;
                case R.id.bnt_opportunity:
                    mCurrentClickProject = SalesStaticesConditionActivity.PORJECT_OPPORTUNITY;
                    break;
                case R.id.bnt_cule:
                    mCurrentClickProject = SalesStaticesConditionActivity.PORJECT_CLUE;
                    break;
            }
        }
    }

    @Override
    protected void refreshView()
    {
    }

    @Override
    public void refreshData()
    {
    }

    @Override
    public void onDestroyView()
    {
        // mDailog stays null until the dialog is first opened.
        if (mDailog != null && mDailog.isShowing())
        {
            // Closing with the view keeps the applied values, as back does.
            isKeyBack = true;
            mDailog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    protected void setTitleBarTitles()
    {
        List<Title> titles = new ArrayList<Title>();
        // Both tabs use the same listener class, which tells them apart by view id.
        Title t1 = new Title(getResources().getString(R.string.statics_enterprise), new TitleTabCliclListener());
        Title t2 = new Title(getResources().getString(R.string.statics_member), new TitleTabCliclListener());
        titles.add(t1);
        titles.add(t2);
        mTitleBar.addTitles(titles);
        // Selects the enterprise tab to agree with the initial currentTag.
        mTitleBar.setSelectTitle(getResources().getString(R.string.statics_enterprise));
    }

    @Override
    protected void setTitleBarLeftBtn()
    {
        mTitleBar.setLeftButton(R.drawable.view_titlebar_back, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
    }

    @Override
    protected void setTitleBarRightBtn()
    {
        mTitleBar.setRightButton(R.drawable.sales_statices_category, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showDailog();
            }
        });
    }

    /**
     * Passes the title bar height and the applied values to the condition activity; the project is
     * only sent for the member view.
     */
    private void createAndShowPopWindow()
    {
        Intent intent = new Intent(getActivity(), SalesStaticesConditionActivity.class);
        int h = mTitleBar.getHeight();
        intent.putExtra("height", h);
        if (ENTERPRISE.equals(currentTag))
        {
            intent.putExtra("statices_type", SalesStaticesConditionActivity.STATICES_ENTERPRISE);
            intent.putExtra("statices_range_key", mCurrentRange);
        }
        else if (MEMBER.equals(currentTag))
        {
            intent.putExtra("statices_type", SalesStaticesConditionActivity.STATICES_MEMBER);
            intent.putExtra("statices_range_key", mCurrentRange);
            intent.putExtra("statices_project_key", mCurrentProject);
        }
        // The result comes back in onActivityResult under this same request code.
        startActivityForResult(intent, SalesStaticesConditionActivity.ACTIVITY_MODE_DECISION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case SalesStaticesConditionActivity.ACTIVITY_MODE_DECISION:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // Missing extras become -1; the project is read even for the enterprise view.
                    mCurrentRange = data.getIntExtra("statices_range_key", -1);
                    mCurrentProject = data.getIntExtra("statices_project_key", -1);
                    // Rebuilds the child for the current tab with the returned values.
                    if (ENTERPRISE.equals(currentTag))
                    {
                        showFragment(ENTERPRISE, mCurrentRange, mCurrentProject);
                    }
                    else
                    {
                        showFragment(MEMBER, mCurrentRange, mCurrentProject);
                    }
                }
                break;

            }
        }
    }

    private class TitleTabCliclListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // A tab click only rebuilds when it changes the tab; the new child keeps the applied
            // range and project, and currentTag is updated after it is built.
            if (v.getId() == R.id.subLeftTitle)
            {
                if (!currentTag.equals(ENTERPRISE))
                {
                    showFragment(ENTERPRISE, mCurrentRange, mCurrentProject);
                    currentTag = ENTERPRISE;
                }
            }
            else
            {
                if (v.getId() == R.id.subRightTitle)
                {
                    if (!currentTag.equals(MEMBER))
                    {
                        showFragment(MEMBER, mCurrentRange, mCurrentProject);
                        currentTag = MEMBER;
                    }
                }
            }
        }
    }

}
