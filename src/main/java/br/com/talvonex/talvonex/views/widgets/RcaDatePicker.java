/*
 * A RelativeLayout date picker that runs in one of three modes chosen by `type`: 0 shows a single
 * day with previous and next buttons, 1 a week ViewPager and 2 a month ViewPager. The XML
 * constructor reads the type, sets currentDate to now and calls init, which inflates the mode's
 * layout (inflateLayout) and then fills it and tells the listener (load). The week and month
 * pagers are built only when fragmentManager is non-null at inflate time. The listener is read at
 * that moment too, so both must be set before setType clears the children and rebuilds.
 */
package br.com.talvonex.talvonex.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.views.widgets.adapters.MonthAdapter;
import br.com.talvonex.talvonex.views.widgets.adapters.WeekAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Locale;

public class RcaDatePicker extends RelativeLayout {

    private ImageButton next;
    private ImageButton previous;
    private TextView day;
    private TextView month;
    private TextView weekday;

    private Calendar currentDate;

    private int previousIndex;

    /**
     * Chooses the branch in both inflateLayout and load: 0 is day, 1 is week and 2 is month; any
     * other value inflates nothing.
     */
    private int type;
    private FragmentManager fragmentManager;
    private OnDateChangedListener onDateChangedListener;
    private Dictionary<Date, Integer> countDictionary;
    /**
     * Assigned only in month mode, so refresh does nothing until a month pager has been built.
     */
    MonthAdapter monthAdapter;

    /**
     * This constructor leaves type at 0 and never calls init, so no layout exists and the day
     * views stay null until setType runs.
     */
    public RcaDatePicker(Context context) {
        super(context);
    }

    public RcaDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads index 0 of the RcaDatePicker styleable, defaulting to 0 (day mode) when the XML
        // omits it.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RcaDatePicker, 0, 0);

        try {
            // call a.getXXX to retrieve the attribute value
            type = a.getInteger(0, 0);
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if reading the value
            // throws.
            a.recycle();
        }

        // Must be set before init, because load formats currentDate straight away in day mode.
        currentDate = Calendar.getInstance();
        init();
    }

    public int getType() {
        return type;
    }

    /**
     * Resets the date to now and removes all child views before re-inflating. Without clear(),
     * inflate would append a second layout beside the old one.
     */
    public void setType(int type) {
        this.type = type;

        currentDate = Calendar.getInstance();
        clear();
        init();
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public OnDateChangedListener getOnDateChangedListener() {
        return onDateChangedListener;
    }

    public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
    }

    public Dictionary<Date, Integer> getCountDictionary() {
        return countDictionary;
    }

    /**
     * Stores the map and forces a redraw and relayout.
     */
    public void setCountDictionary(Dictionary<Date, Integer> countDictionary) {
        this.countDictionary = countDictionary;

        invalidate();
        requestLayout();
    }

    private void init() {
        inflateLayout();
        load();
    }

    /**
     * Runs at the end of every load, so the listener gets onChange on build, on each day step and
     * on every setType.
     */
    private void notifyListener() {
        if (onDateChangedListener != null) {
            onDateChangedListener.onChange(currentDate);
        }
    }

    /**
     * Only day mode writes text. Week and month modes show their dates through their pagers and
     * only notify here.
     */
    private void load() {
        switch (type) {
            case 0: {
                // Dia
                SimpleDateFormat sdf;

                // The patterns are the two-digit day ("dd", e.g. the 5th gives "05"), the full
                // weekday name ("EEEE") and the full month name ("MMMM"), all in the device
                // locale.
                sdf = new SimpleDateFormat("dd", Locale.getDefault());
                day.setText(sdf.format(currentDate.getTime()));

                sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
                weekday.setText(sdf.format(currentDate.getTime()));

                sdf = new SimpleDateFormat("MMMM", Locale.getDefault());
                month.setText(sdf.format(currentDate.getTime()));

                break;
            }
            case 1:
                // Semana
                break;
            case 2:
                // Mes
                break;
        }

        notifyListener();
    }

    private void inflateLayout() {
        switch (type) {
            case 0: {
                // Dia
                inflate(getContext(), R.layout.date_picker_day, this);

                day = findViewById(R.id.day);
                weekday = findViewById(R.id.weekday);
                month = findViewById(R.id.month);

                previous = findViewById(R.id.date_previous);
                previous.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Calendar.add carries across month and year bounds, so stepping back from
                        // the 1st of March lands on the last day of February.
                        currentDate.add(Calendar.DAY_OF_MONTH, -1);
                        load();
                    }
                });

                next = findViewById(R.id.date_next);
                next.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentDate.add(Calendar.DAY_OF_MONTH, 1);
                        load();
                    }
                });

                // Day and week modes report -1 to onMonthChanged rather than a pager position.
                if (onDateChangedListener != null) {
                    onDateChangedListener.onMonthChanged(-1);
                }

                break;
            }
            case 1: {
                // Semana
                if (fragmentManager != null) {
                    // Inflating with this as the root attaches the layout, so the returned view is
                    // this picker itself.
                    final View view = inflate(getContext(), R.layout.date_picker_week, this);

                    final WeekAdapter adapter = new WeekAdapter(fragmentManager);
                    adapter.setListener(onDateChangedListener);

                    ViewPager pager = view.findViewById(R.id.week_pager);
                    pager.setAdapter(adapter);

                    // The pager starts on item 11, and each page selection calls adapter.update().
                    pager.setCurrentItem(11);

                    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                            adapter.update();
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

                    if (onDateChangedListener != null) {
                        onDateChangedListener.onMonthChanged(-1);
                    }
                }
                break;
            }
            case 2: {
                // Mes
                if (fragmentManager != null) {
                    final View view = inflate(getContext(), R.layout.date_picker_calendar, this);

                    monthAdapter = new MonthAdapter(fragmentManager);
                    monthAdapter.setListener(onDateChangedListener);

                    ViewPager pager = view.findViewById(R.id.month_pager);
                    pager.setAdapter(monthAdapter);

                    // Page 1200 equals MonthFragment.POS_DEFAULT, so its month offset is 1200 -
                    // 1200 = 0, the current month. With 2400 pages this leaves 1200 months to each
                    // side.
                    pager.setCurrentItem(1200);

                    if (onDateChangedListener != null) {
                        // Reported by hand because PageListener is added only after the starting
                        // page is set, so it never sees that first selection.
                        onDateChangedListener.onMonthChanged(1200);
                    }

                    pager.addOnPageChangeListener(new PageListener());
                }

                break;
            }
        }
    }

    /**
     * Forwards the raw pager position. Page p shows the month p - 1200 months from now, so 1201 is
     * next month and 1199 is last month.
     */
    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            if (onDateChangedListener != null) {
                onDateChangedListener.onMonthChanged(position);
            }
        }
    }

    private void clear() {
        removeAllViews();

    }

    /**
     * Only month mode has an adapter to refresh; in the other modes this is a no-op.
     */
    public void refresh() {
        if (monthAdapter != null) {
            monthAdapter.refresh();
        }
    }

    /**
     * onChange gets the chosen date. onMonthChanged gets a month pager position, or -1 from day
     * and week modes.
     */
    public interface OnDateChangedListener {
        void onChange(Calendar date);
        void onMonthChanged(int month);
    }
}
