/*
 * A pager adapter of 2400 month pages, each a MonthFragment that draws a Monday-first grid of day
 * images and shows per-day schedule counts. A page's position minus 1200 gives its month offset
 * from the current month. Each fragment registers on the Otto bus in onCreate and unregisters in
 * onDestroy. It requests counts through ScheduleDAO in onCreate, in onCreateView and on each
 * RefreshCountEvent, and redraws the grid in OnResponse. Tapping a day marks it as selected,
 * redraws and passes the date to the shared listener. The adapter sets that listener on both new
 * and restored fragments.
 */
package br.com.talvonex.talvonex.views.widgets.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.ScheduleDAO;
import br.com.talvonex.talvonex.events.RefreshCountEvent;
import br.com.talvonex.talvonex.models.DayScheduleCount;
import br.com.talvonex.talvonex.models.User;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.widgets.RcaDatePicker;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthAdapter extends FragmentStatePagerAdapter {
    private RcaDatePicker.OnDateChangedListener listener;

    /**
     * Today's day of month, captured once when the adapter is built. Every page highlights this
     * day number, whatever month it shows.
     */
    private final int currDay;

    public MonthAdapter(FragmentManager fm) {
        super(fm);
        currDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Passes the page position together with POS_DEFAULT, so each fragment works out its month
     * offset as position - 1200.
     */
    @Override
    public Fragment getItem(int position) {
        // The listener is held in a field rather than the arguments bundle, so instances built
        // here have it set and restored ones get it in instantiateItem.
        return MonthFragment.newInstance(position, currDay, MonthFragment.POS_DEFAULT, listener);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super may return a fragment restored from saved state, whose listener field starts out
        // null; setting it here covers those too.
        MonthFragment fragment = (MonthFragment) super.instantiateItem(container, position);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(RcaDatePicker.OnDateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // 2400 pages with a start of 1200 give 1200 months, or 100 years, on either side of the
        // current month.
        return 2400;
    }

    public void refresh() {
    }

    public static class MonthFragment extends Fragment implements View.OnClickListener, IDaoListener<List<DayScheduleCount>> {
        private static final String POS_ARG = "pos";
        private static final String CURRENT_DAY_ARG = "current_day";
        private static final String MONTH_POS_ARG = "month_pos";
        /**
         * The centre page of the adapter's 2400, taken as the current month.
         */
        private static final int POS_DEFAULT = 1200;
        /**
         * Filled only by OnResponse and read by getScheduleForDay while the grid is built.
         */
        @NonNull
        private final List<DayScheduleCount> schedule = new ArrayList<>();
        private LinearLayout calendarView;
        private RcaDatePicker.OnDateChangedListener listener;
        private int currentDay;
        private int currentMonth;
        private int currentYear;
        /**
         * Captured in onCreateView and used by getDrawableForDay to look up the day images by
         * name.
         */
        private Resources resources;
        private String packageName;

        /**
         * The ints go into the arguments bundle, which survives state restore; the listener goes
         * only into a field, which does not.
         */
        static MonthFragment newInstance(int pos, int currDay, int monthPos, RcaDatePicker.OnDateChangedListener listener) {
            Bundle args = new Bundle();
            args.putInt(MONTH_POS_ARG, monthPos);
            args.putInt(CURRENT_DAY_ARG, currDay);
            args.putInt(POS_ARG, pos);
            MonthFragment monthFragment = new MonthFragment();
            monthFragment.setListener(listener);
            monthFragment.setArguments(args);
            return monthFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The order matters: loadData builds its request from currentMonth and currentYear,
            // which loadArguments sets.
            bindEvents();
            loadArguments();
            loadData();
        }

        /**
         * Turns the arguments into a month offset from now. With pos 1201 and monthPos 1200, the
         * difference is 1, so a December now yields January of the next year; without arguments
         * the offset is 0.
         */
        private void loadArguments() {
            int difference;

            // Starts from today and is replaced by the current-day argument when arguments exist.
            currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (getArguments() != null) {
                // Dia - Pegando valor padrão
                currentDay = getArguments().getInt(CURRENT_DAY_ARG, currentDay);
                // Mes - Pegando valor padrão
                final int monthPos = getArguments().getInt(MONTH_POS_ARG, POS_DEFAULT);
                final int pos = getArguments().getInt(POS_ARG, POS_DEFAULT);
                // Diferença de meses
                difference = pos - monthPos;
            } else {
                difference = 0;
            }

            // Adding months to today's Calendar carries the year across, so currentYear stays
            // correct for large offsets.
            Calendar nowDate = Calendar.getInstance();
            nowDate.add(Calendar.MONTH, difference);

            currentMonth = nowDate.get(Calendar.MONTH);
            currentYear = nowDate.get(Calendar.YEAR);
        }

        private void bindEvents() {
            BusProvider.getInstance().register(this);
        }

        private void stopListening() {
            BusProvider.getInstance().unregister(this);
        }

        private void loadData() {
            final User user = SaveSharedPreference.getUser(getContext());

            if (user != null) {
                final String token = user.getToken();

                // Calendar months are zero-based, so adding 1 gives the 1..12 month that the DAO
                // receives.
                final int month = currentMonth + 1;
                final ScheduleDAO dao = new ScheduleDAO();
                // This fragment is the callback, so the result arrives in OnResponse or OnError.
                dao.getScheduleCount(getContext(), token, month, currentYear, this);
            } else {
                // With no saved user, nothing is fetched and logoff is called instead.
                GeneralUtils.logoff(getContext(), 21);
            }

        }

        private View inflateView(int rid) {
            // Inflating with calendarView as the parent but attach set to false gives the view its
            // layout params without adding it; the caller puts it in a week row.
            final LayoutInflater inflater = (LayoutInflater) calendarView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(rid, calendarView, false);
        }

        /**
         * Used only to dim plain cells; Saturday and Sunday count as weekend.
         */
        private boolean isWeekendDay(int day) {
            final Calendar calendar = getDateForDay(day);
            final int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            return (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Set before generateCalendarView, which needs packageName to find the day drawables.
            this.resources = getResources();
            this.packageName = inflater.getContext().getPackageName();

            final View view = inflater.inflate(R.layout.date_picker_month_item, container, false);

            calendarView = view.findViewById(R.id.month_calendar);

            generateCalendarView();
            // A second count request, separate from the one in onCreate; each call goes to the DAO
            // again.
            loadData();

            return view;
        }

        /**
         * (DAY_OF_WEEK + 5) % 7 is the number of blanks before day 1 in a Monday-first week:
         * Monday (2) gives 0 and Sunday (1) gives 6. A 31-day month that starts on a Sunday needs
         * 6 rows: blanks and day 1, then 2-8, 9-15, 16-22, 23-29, and 30-31 followed by five
         * blanks.
         */
        private void generateCalendarView() {
            clearCalendarView();

            final Calendar calendar = getDateForDay(1);

            final int dayLast = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            int dayCount = 1;
            int weekIndex = 1;
            // repostiona o dia para começar
            int dayWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;

            // Each pass fills one row to exactly 7 cells and stops once every day has been placed,
            // so a month uses at most 6 rows.
            do {
                LinearLayout calendarLine = getLayoutForWeek(weekIndex);

                while (dayWeek > 0) {
                    calendarLine.addView(getDummyView());
                    dayWeek--;
                }

                // The count includes the leading blanks, so the first row holds 7 minus the offset
                // days. Cells past the month's last day are blanks (day 0).
                while (calendarLine.getChildCount() < 7) {
                    calendarLine.addView(getViewForDay(dayCount <= dayLast ? dayCount : 0));

                    dayCount++;
                    calendar.add(Calendar.DATE, 1);
                }

                weekIndex++;
            } while (dayCount <= dayLast);
        }

        /**
         * Empties all six rows so a redraw never keeps cells from an earlier build.
         */
        private void clearCalendarView() {
            removeViewsFrom(getLayoutForWeek(1));
            removeViewsFrom(getLayoutForWeek(2));
            removeViewsFrom(getLayoutForWeek(3));
            removeViewsFrom(getLayoutForWeek(4));
            removeViewsFrom(getLayoutForWeek(5));
            removeViewsFrom(getLayoutForWeek(6));
        }

        private void removeViewsFrom(LinearLayout line) {
            if (line != null) {
                line.removeAllViews();
            }
        }

        @Nullable
        private LinearLayout getLayoutForWeek(int weekPos) {
            // Maps positions 1..6 to the six row ids and empties the row before returning it. A
            // row handed to generateCalendarView is therefore always empty.
            if (weekPos < 0 || weekPos > 6) {
                return null;
            }

            int uid = 0;

            switch (weekPos) {
                case 1:
                    uid = R.id.calandarLine0;
                    break;
                case 2:
                    uid = R.id.calandarLine1;
                    break;
                case 3:
                    uid = R.id.calandarLine2;
                    break;
                case 4:
                    uid = R.id.calandarLine3;
                    break;
                case 5:
                    uid = R.id.calandarLine4;
                    break;
                case 6:
                    uid = R.id.calandarLine5;
                    break;
            }

            LinearLayout layout = calendarView.findViewById(uid);
            layout.removeAllViews();
            return layout;
        }

        @Nullable
        private Drawable getDrawableForDay(int day) {
            // Blank cells (0) and numbers above 31 get no image.
            if (day == 0 || day > 31) {
                return null;
            }

            String drawableKey = "ic_" + day;

            // Finds the image by resource name, e.g. day 7 looks up drawable "ic_7" in this app's
            // package.
            int id = getResources().getIdentifier(drawableKey, "drawable", packageName);

            return resources.getDrawable(id);
        }

        /**
         * Blank cells (0) become invisible fillers with no click handler. Real days carry their
         * number as a string tag, which onClick parses back.
         */
        @NonNull
        private View getViewForDay(int day) {
            if (day == 0 || day > 31) {
                return getDummyView();
            }

            ImageView imageView;

            final DayScheduleCount daySchedule = getScheduleForDay(day);

            // The selected day uses its own layout and shows a count badge only when a schedule
            // entry exists.
            if (day == currentDay) {
                final View view = inflateView(R.layout.date_picker_calendar_item_selected);
                view.setTag(String.valueOf(day));

                imageView = view.findViewById(R.id.image);
                imageView.setImageDrawable(getDrawableForDay(day));

                if (daySchedule != null) {
                    TextView count = view.findViewById(R.id.count);
                    count.setText(String.valueOf(daySchedule.getCount()));
                    count.setVisibility(View.VISIBLE);
                }

                view.setOnClickListener(this);

                return view;
            }

            // Other days with a schedule entry use the highlight layout with their count.
            if (daySchedule != null) {
                final View view = inflateView(R.layout.date_picker_calendar_item_highlight);
                view.setTag(String.valueOf(day));

                imageView = view.findViewById(R.id.image);
                imageView.setImageDrawable(getDrawableForDay(day));

                TextView text = view.findViewById(R.id.count);
                text.setText(String.valueOf(daySchedule.getCount()));
                text.setVisibility(View.VISIBLE);

                view.setOnClickListener(this);

                return view;
            }

            imageView = (ImageView) inflateView(R.layout.date_picker_calendar_item);
            imageView.setImageDrawable(getDrawableForDay(day));
            // Plain days are dimmed to 0.3 alpha on weekends and drawn fully opaque otherwise.
            imageView.setAlpha(isWeekendDay(day) ? 0.3f : 1);
            imageView.setTag(String.valueOf(day));
            imageView.setOnClickListener(this);

            return imageView;
        }

        @NonNull
        private View getDummyView() {
            // Alpha 0 hides the cell but keeps its width, so later days stay in the right columns.
            // It has no tag and no click handler.
            ImageView imageView = (ImageView) inflateView(R.layout.date_picker_calendar_item);
            imageView.setAlpha(0);
            return imageView;
        }

        /**
         * All three fields are set before any get, so the Calendar resolves them together into
         * that day of currentMonth and currentYear. The time of day stays at now.
         */
        private Calendar getDateForDay(int day) {
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.MONTH, currentMonth);
            calendar.set(Calendar.YEAR, currentYear);
            return calendar;
        }

        @Nullable
        private DayScheduleCount getScheduleForDay(int day) {
            // A linear scan where the first entry matching the day wins; returns null when the day
            // has no entry.
            for (DayScheduleCount scheduleCount : schedule) {
                if (day == scheduleCount.getDay()) {
                    return scheduleCount;
                }
            }
            return null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the register call in onCreate, so a destroyed page no longer receives
            // refresh events.
            stopListening();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        public void setListener(RcaDatePicker.OnDateChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Reloads month and year from the arguments, which also resets currentDay; the tapped
            // day then replaces it.
            loadArguments();

            final String tag = String.valueOf(v.getTag());
            // Tags are set as String.valueOf(day) in getViewForDay, so parsing gives back the
            // tapped day number.
            currentDay = Integer.parseInt(tag);

            // Redraws so the tapped day takes the selected layout.
            generateCalendarView();

            final Calendar calendar = getDateForDay(currentDay);
            if (listener != null) {
                listener.onChange(calendar);
            }
        }

        @Override
        public void OnResponse(List<DayScheduleCount> data) {
            // Replaces the list rather than appending, so repeated responses never duplicate days.
            schedule.clear();
            schedule.addAll(data);

            // Skips the redraw when the fragment is not added. The stored data is still drawn by
            // the generateCalendarView call in onCreateView.
            if (isAdded()) {
                generateCalendarView();
            }

        }

        @Override
        public void OnError(String message) {
            // Shows the DAO's message in a snackbar on this page's view.
            GeneralUtils.showSnackbar(getView(), message);
        }

        /**
         * Each RefreshCountEvent posted on the bus makes every registered page re-request the
         * counts for its own month.
         */
        @Subscribe
        public void OnRefresh(RefreshCountEvent event) {
            loadData();
        }
    }
}
