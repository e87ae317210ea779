/*
 * Provides the paged date strip of a date picker: 21 pages, each a fragment showing five
 * consecutive days. Page 11 starts on the current day, and every other page is shifted by five
 * days for each step away from it. The adapter gives each page a shared date-change listener, both
 * when it builds a page and when the fragment manager restores one. A page reports its selected
 * day to that listener when it is resumed and whenever one of its five slots is tapped. Calling
 * update makes the pager check every live page, and each one is reset to select its first slot.
 */
package br.com.talvonex.talvonex.views.widgets.adapters;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.views.widgets.RcaDatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeekAdapter extends FragmentStatePagerAdapter {

   private RcaDatePicker.OnDateChangedListener listener;
   /**
    * Number of pages, so positions run from 0 to 20.
    */
   private int count = 21;
   /**
    * Position whose page starts on the current day; WeekFragment measures each page's shift from
    * this value.
    */
   private int weekPos = 11;
   private int prevPosition = weekPos;

   public WeekAdapter(FragmentManager fm) {
      // Only the shown page is resumed, so only it reports its day from onResume.
      super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
   }

   @NonNull
   @Override
   public Fragment getItem(int position) {
      // Each page takes the listener current at its creation; a later setListener on the adapter
      // reaches only pages instantiated afterwards (see instantiateItem).
      WeekFragment fragment = WeekFragment.newInstance(position, weekPos, listener);
      prevPosition = position;
      return fragment;
   }

   @NonNull
   @Override
   public Object instantiateItem(@NonNull ViewGroup container, int position) {
      // A page the fragment manager restored was not built by getItem, so it gets the listener here.
      WeekFragment fragment = (WeekFragment) super.instantiateItem(container, position);
      fragment.setListener(listener);
      return fragment;
   }

   /**
    * The pager calls this for each live page during notifyDataSetChanged. The page's selection is
    * reset in place, and the inherited result keeps the page where it is rather than rebuilding
    * it.
    */
   @Override
   public int getItemPosition(Object object) {
      if(object instanceof RefreshableFragment) {
         ((RefreshableFragment) object).refresh();
      }
      return super.getItemPosition(object);
   }

   @Override
   public int getCount() {
      return count;
   }

   public void setListener(RcaDatePicker.OnDateChangedListener listener) {
      this.listener = listener;
   }

   /**
    * Triggers getItemPosition for every live page, so each returns to its first slot; the listener
    * is not told about that reset.
    */
   public void update() {
      notifyDataSetChanged();
   }

   /**
    * One page of five day slots. The date field starts at the page's first day, is advanced slot
    * by slot while the views are built, and is then reused to carry the selected day to the
    * listener.
    */
   public static class WeekFragment extends Fragment implements View.OnClickListener, RefreshableFragment {

      private View monView;
      private View tueView;
      private View wedView;
      private View thuView;
      private View friView;
      private Calendar date;

      private static long previous;

      /**
       * Epoch millis of the chosen slot; zero means nothing has been chosen yet.
       */
      private long selectedDate = 0;

      private RcaDatePicker.OnDateChangedListener listener;

      /**
       * pos is this page's position and weekPos the position that starts today; both go into the
       * arguments, so a recreated fragment recomputes the same dates.
       */
      static WeekFragment newInstance(int pos, int weekPos, RcaDatePicker.OnDateChangedListener listener) {
         WeekFragment f = new WeekFragment();
         // The listener lives only in a field, not in the arguments, so a fragment recreated by
         // the framework has none until the adapter's instantiateItem sets it.
         f.setListener(listener);
         Bundle args = new Bundle();
         args.putInt("week_pos", weekPos);
         args.putInt("pos", pos);
         f.setArguments(args);
         return f;
      }

      @Override
      public void onCreate(@Nullable Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Without arguments both values default to 11, which gives no shift, so the page starts
         // today.
         int week = getArguments() != null ? getArguments().getInt("week_pos") : 11;
         int position = getArguments() != null ? getArguments().getInt("pos") : 11;

         date = Calendar.getInstance();

         // each page away from the centre page shifts the start date by five days
         int offset = Math.abs(week - position);
         if(offset != 0) {
            // Example with week 11: position 8 gives offset 3 and days -15, so the page starts
            // fifteen days ago; position 20 gives offset 9 and +45.
            int days = position < week ? -5 : 5;
            days *= offset;
            date.add(Calendar.DAY_OF_MONTH, days);
         }
      }

      @Nullable
      @Override
      public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.date_picker_week_item, container, false);

         // A selection restored from saved state wins over the first-slot default set further
         // down.
         if(savedInstanceState != null) {
            selectedDate = savedInstanceState.getLong("selectedDate");
         }
         // Each slot view is its own click target. Its weekday, day and month are filled from date
         // below, so the slot names do not fix which weekday appears.
         monView = view.findViewById(R.id.mon_view);
         monView.setOnClickListener(this);
         TextView monWeekday = view.findViewById(R.id.mon_weekday);
         ImageView monDay = view.findViewById(R.id.mon_day);
         TextView monMonth = view.findViewById(R.id.mon_month);

         tueView = view.findViewById(R.id.tue_view);
         tueView.setOnClickListener(this);
         TextView tueWeekday = view.findViewById(R.id.tue_weekday);
         ImageView tueDay = view.findViewById(R.id.tue_day);
         TextView tueMonth = view.findViewById(R.id.tue_month);

         wedView = view.findViewById(R.id.wed_view);
         wedView.setOnClickListener(this);
         TextView wedWeekday = view.findViewById(R.id.wed_weekday);
         ImageView wedDay = view.findViewById(R.id.wed_day);
         TextView wedMonth = view.findViewById(R.id.wed_month);

         thuView = view.findViewById(R.id.thu_view);
         thuView.setOnClickListener(this);
         TextView thuWeekday = view.findViewById(R.id.thu_weekday);
         ImageView thuDay = view.findViewById(R.id.thu_day);
         TextView thuMonth = view.findViewById(R.id.thu_month);

         friView = view.findViewById(R.id.fri_view);
         friView.setOnClickListener(this);
         TextView friWeekday = view.findViewById(R.id.fri_weekday);
         ImageView friDay = view.findViewById(R.id.fri_day);
         TextView friMonth = view.findViewById(R.id.fri_month);

         SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());

         // Each slot's tag holds its day as epoch millis, which onClick and refresh read back as
         // the selection.
         monView.setTag(date.getTimeInMillis());
         monWeekday.setText(getDayFromInt(date.get(Calendar.DAY_OF_WEEK)));
         // The day number is drawn from a drawable looked up by name; for example, the 7th of a
         // month uses num_7.
         monDay.setImageResource(getResources().getIdentifier("num_" + date.get(Calendar.DAY_OF_MONTH), "drawable",  view.getContext().getPackageName()));
         monMonth.setText(monthFormat.format(date.getTime()));

         // Advancing date one day per slot leaves it on the fifth day once all five slots are
         // filled.
         date.add(Calendar.DAY_OF_MONTH, 1);

         tueView.setTag(date.getTimeInMillis());
         tueWeekday.setText(getDayFromInt(date.get(Calendar.DAY_OF_WEEK)));
         tueDay.setImageResource(getResources().getIdentifier("num_" + date.get(Calendar.DAY_OF_MONTH), "drawable",  view.getContext().getPackageName()));
         tueMonth.setText(monthFormat.format(date.getTime()));
         // Slots after the first start dimmed; the first slot keeps the layout's alpha.
         tueView.setAlpha(0.5f);
         date.add(Calendar.DAY_OF_MONTH, 1);


         wedView.setTag(date.getTimeInMillis());
         wedWeekday.setText(getDayFromInt(date.get(Calendar.DAY_OF_WEEK)));
         wedDay.setImageResource(getResources().getIdentifier("num_" + date.get(Calendar.DAY_OF_MONTH), "drawable",  view.getContext().getPackageName()));
         wedMonth.setText(monthFormat.format(date.getTime()));
         wedView.setAlpha(0.5f);
         date.add(Calendar.DAY_OF_MONTH, 1);


         thuView.setTag(date.getTimeInMillis());
         thuWeekday.setText(getDayFromInt(date.get(Calendar.DAY_OF_WEEK)));
         thuDay.setImageResource(getResources().getIdentifier("num_" + date.get(Calendar.DAY_OF_MONTH), "drawable",  view.getContext().getPackageName()));
         thuMonth.setText(monthFormat.format(date.getTime()));
         thuView.setAlpha(0.5f);
         date.add(Calendar.DAY_OF_MONTH, 1);

         friView.setTag(date.getTimeInMillis());
         friWeekday.setText(getDayFromInt(date.get(Calendar.DAY_OF_WEEK)));
         friDay.setImageResource(getResources().getIdentifier("num_" + date.get(Calendar.DAY_OF_MONTH), "drawable",  view.getContext().getPackageName()));
         friMonth.setText(monthFormat.format(date.getTime()));
         friView.setAlpha(0.5f);

         // With no restored choice, the first slot's day becomes the selection, which matches its
         // undimmed look.
         if(selectedDate == 0) {
            selectedDate = (long) monView.getTag();
         }

         return view;
      }

      @Override
      public void onResume() {
         super.onResume();
         if(listener != null) {
            // Reports this page's chosen day: the pager resumes only the page it shows.
            date.setTimeInMillis(selectedDate);

            // The same Calendar object is passed on every call, so a listener that keeps it will
            // see later changes made by this page.
            listener.onChange(date);
            previous = date.getTimeInMillis();
         }
      }

      public void setListener(RcaDatePicker.OnDateChangedListener listener) {
         this.listener = listener;
      }

      /**
       * Maps a Calendar day-of-week constant, 1 for Sunday through 7 for Saturday, to its
       * localized label; any other value yields an empty string.
       */
      public String getDayFromInt(int dayOfWeek) {
         switch (dayOfWeek) {
            case Calendar.SUNDAY:
               return getString(R.string.sunday);
            case Calendar.MONDAY:
               return getString(R.string.monday);
            case Calendar.TUESDAY:
               return getString(R.string.tuesday);
            case Calendar.WEDNESDAY:
               return getString(R.string.wednesday);
            case Calendar.THURSDAY:
               return getString(R.string.thursday);
            case Calendar.FRIDAY:
               return getString(R.string.friday);
            case Calendar.SATURDAY:
               return getString(R.string.saturday);
            default:
               return "";
         }
      }

      @Override
      @SuppressLint("NonConstantResourceId")
      public void onClick(View v) {
         // The tag is the boxed epoch millis set in onCreateView, and the cast unboxes it.
         selectedDate = (long) v.getTag();
         date.setTimeInMillis(selectedDate);

         // Only the tapped slot ends up at full opacity; the other four are dimmed.
         switch (v.getId()) {
            case R.id.mon_view: {
               monView.setAlpha(1f);
               tueView.setAlpha(0.5f);
               wedView.setAlpha(0.5f);
               thuView.setAlpha(0.5f);
               friView.setAlpha(0.5f);
            } break;
            case R.id.tue_view: {
               monView.setAlpha(0.5f);
               tueView.setAlpha(1f);
               wedView.setAlpha(0.5f);
               thuView.setAlpha(0.5f);
               friView.setAlpha(0.5f);
            } break;
            case R.id.wed_view: {
               monView.setAlpha(0.5f);
               tueView.setAlpha(0.5f);
               wedView.setAlpha(1f);
               thuView.setAlpha(0.5f);
               friView.setAlpha(0.5f);
            } break;
            case R.id.thu_view: {
               monView.setAlpha(0.5f);
               tueView.setAlpha(0.5f);
               wedView.setAlpha(0.5f);
               thuView.setAlpha(1f);
               friView.setAlpha(0.5f);
            } break;
            case R.id.fri_view: {
               monView.setAlpha(0.5f);
               tueView.setAlpha(0.5f);
               wedView.setAlpha(0.5f);
               thuView.setAlpha(0.5f);
               friView.setAlpha(1f);
            } break;
         }

         // The listener receives the shared date, which now holds the tapped day.
         if(listener != null) {
            listener.onChange(date);
         }
      }

      @Override
      public void refresh() {
         // The first slot becomes the selection again, as its highlight shows.
         selectedDate = (long) monView.getTag();
         monView.setAlpha(1f);
         tueView.setAlpha(0.5f);
         wedView.setAlpha(0.5f);
         thuView.setAlpha(0.5f);
         friView.setAlpha(0.5f);
      }


   }

   /**
    * Pages that implement this are reset by getItemPosition whenever the adapter's data set
    * changes.
    */
   public interface RefreshableFragment {
      void refresh();
   }
}
