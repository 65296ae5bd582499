/*
 * Shows a four-page swipeable guide to app widgets: onViewCreated fills the shared steps list,
 * hands it to a WidgetGuidePagerAdapter set on the pager, and ties the circle indicator to that
 * pager. The text and icon of the next control follow the selected page through updateNavigation,
 * switching to a check mark and a "got it" label on the last page, where a tap leaves the screen
 * instead of advancing. ButterKnife binds the views in onCreateView and unbinds them in
 * onDestroyView, so the bound fields are usable only between those two calls.
 */
package com.mivino.accuweather.accurate.weather.forecast.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {
    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;
    private Context context;
    private WidgetGuidePagerAdapter adapter;
    /**
     * The adapter holds this same list, so populateSteps must run before setAdapter; its size sets
     * both the page count and which index counts as last.
     */
    private List<WidgetGuideStep2> steps = new ArrayList<>();
    private Unbinder unbinder;


    /**
     * Attaches an empty arguments Bundle; none of the methods here read it.
     */
    public static AppWidgetsGuideFragment newInstance() {
        Bundle args = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
        // The Unbinder is kept so onDestroyView can null the bound view fields, which stay null
        // until this line runs.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The indicator colours are set before it is attached to the pager.
        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);
        // The clear() in populateSteps keeps a recreated view from growing the list from four to
        // eight pages before the adapter first asks for getCount().
        populateSteps();
        adapter = new WidgetGuidePagerAdapter(getActivity().getSupportFragmentManager(), steps);
        pagerWidgetGuide.setAdapter(adapter);
        circlePager.setViewPager(pagerWidgetGuide);
        // Sets the labels for page 0 directly; the listener below only updates them from its
        // onPageSelected callback.
        updateNavigation(0);
        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateNavigation(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void populateSteps() {
        steps.clear();
        steps.add(new WidgetGuideStep2(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
        steps.add(new WidgetGuideStep2(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
        steps.add(new WidgetGuideStep2(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
        steps.add(new WidgetGuideStep2(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
    }

    /**
     * Compares against the last index, size - 1: with four steps, position 3 gets the check icon
     * and the "got it" label, and positions 0 to 2 get the arrow and "next".
     */
    private void updateNavigation(int position){
        if(position==(steps.size() - 1)){
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        }else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    /**
     * Called from taps on the next-page row; on page 1 of four, current item 1 is not 3, so the
     * pager moves to page 2.
     */
    @OnClick(R.id.ll_next_page)
    void onNextGuide(){

        // On the last page this calls onBackPressed on getActivity() instead of advancing, so the +1 below
        // never passes the last index.
        if(pagerWidgetGuide.getCurrentItem() == (steps.size() - 1)){
            getActivity().onBackPressed();
        }else {
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
        }
    }

    // Swallows clicks on the container.
    @OnClick(R.id.rl_container)
    void fakeClick(){

    }


    /**
     * The bound fields are null after this, so no pager or label code may run until onCreateView
     * binds again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
