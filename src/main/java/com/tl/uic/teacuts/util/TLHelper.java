/*
 * Builds listeners for common Android widget callbacks that send each event into UIEventAspect,
 * and finds the Activity behind a Context. Every listener takes the same two steps: it runs a
 * static UIEventAspect check on the event's arguments, and only when that returns true it calls
 * the matching advice on the aspect instance from aspectOf. Each factory call returns a new
 * listener, and none are cached or attached to views here.
 */
package com.tl.uic.teacuts.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.tl.uic.teacuts.aspects.UIEventAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TLHelper
{
    /**
     * The listener always returns true, so the long click counts as handled whether or not the
     * advice ran.
     */
    public static View.OnLongClickListener getOnLongClickListener()
    {
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(final View v)
            {
                if (UIEventAspect.onLongClick(this, v))
                {
                    UIEventAspect.aspectOf().beforeOnLongClick(this, v);
                }
                return true;
            }
        };
        return onLongClickListener;
    }

    /**
     * Passes the listener and the clicked view to the check and then to beforeOnClick, and does
     * nothing else on click.
     */
    public static View.OnClickListener getOnClickListener()
    {
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (UIEventAspect.onClick(this, v))
                {
                    UIEventAspect.aspectOf().beforeOnClick(this, v);
                }
            }
        };
        return onClickListener;
    }

    /**
     * The dialog and the index of the pressed button or item are passed unchanged to the check and
     * to beforeOnDialogClick.
     */
    public static DialogInterface.OnClickListener getDialogOnClickListener()
    {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                if (UIEventAspect.onDialogClick(this, dialog, which))
                {
                    UIEventAspect.aspectOf().beforeOnDialogClick(this, dialog, which);
                }
            }
        };
        return onClickListener;
    }

    /**
     * Unlike most listeners here, item clicks pass the adapter view rather than the listener to
     * the check. The advice also gets a join point static part, which the field initialiser builds
     * once per listener instance.
     */
    public static AdapterView.OnItemClickListener getOnItemClickListener()
    {
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
        {
            // Join point describing this onItemClick, handed to the aspect advice
            private final JoinPoint.StaticPart joinPointStaticPart = createStaticPart();

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
                    long id)
            {
                if (UIEventAspect.onListItemClick(parent, view, position, id))
                {
                    UIEventAspect.aspectOf().onListItemClick(parent, view,
                            position, id, joinPointStaticPart);
                }
            }

            // Describes the onItemClick method of this listener class, with its four parameter
            // types and names and a void return, using the AspectJ runtime Factory so the advice
            // can report which callback fired.
            private JoinPoint.StaticPart createStaticPart()
            {
                Factory factory = new Factory("TLHelper.java", getClass());
                return factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onItemClick", "com.tl.uic.teacuts.util.TLHelper$4",
                        "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"), 76);
            }
        };
        return onItemClickListener;
    }

    /**
     * Selections reuse the list item click path: both the check and the advice are
     * onListItemClick, so selected and clicked items differ only in the static part they carry.
     */
    public static AdapterView.OnItemSelectedListener onItemSelected()
    {
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener()
        {
            // Join point describing this onItemSelected, handed to the aspect advice
            private final JoinPoint.StaticPart joinPointStaticPart = createStaticPart();

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                    final int pos, final long id)
            {
                if (UIEventAspect.onListItemClick(parent, view, pos, id))
                {
                    UIEventAspect.aspectOf().onListItemClick(parent, view,
                            pos, id, joinPointStaticPart);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {
                // A cleared selection is not reported.
                return;
            }

            private JoinPoint.StaticPart createStaticPart()
            {
                Factory factory = new Factory("TLHelper.java", getClass());
                return factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onItemSelected", "com.tl.uic.teacuts.util.TLHelper$5",
                        "android.widget.AdapterView:android.view.View:int:long", "parent:view:pos:id", "", "void"), 87);
            }

        };

        return onItemSelectedListener;
    }

    /**
     * Only the end of a drag is reported, in onStopTrackingTouch, so one gesture gives one event
     * rather than one per progress step. The start and progress callbacks do nothing.
     */
    public static SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener()
    {
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar)
            {
                if (UIEventAspect.onSeekBarChanged(this, seekBar))
                {
                    UIEventAspect.aspectOf().beforeOnSeekBarChanged(this, seekBar);
                }

            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress,
                    final boolean fromUser)
            {
            }
        };
        return onSeekBarChangeListener;
    }

    /**
     * Fires on every checked-state change, including ones set from code, and passes the new state
     * to beforeOnCheckBoxCheckedChanged.
     */
    public static CompoundButton.OnCheckedChangeListener getOnCheckBoxCheckedChangeListener()
    {
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                if (UIEventAspect.onCheckBoxCheckedChanged(this, buttonView, isChecked))
                {
                    UIEventAspect.aspectOf().beforeOnCheckBoxCheckedChanged(this,
                            buttonView, isChecked);
                }
            }
        };

        return onCheckedChangeListener;
    }

    /**
     * checkedId is the id of the newly checked radio button, or -1 when the group's selection is
     * cleared, and it is passed on as is.
     */
    public static RadioGroup.OnCheckedChangeListener getOnRadioGroupCheckedChangeListener()
    {
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId)
            {
                if (UIEventAspect.onRadioGroupCheckedChanged(this, group, checkedId))
                {
                    UIEventAspect.aspectOf().beforeOnRadioGroupCheckedChanged(this, group,
                            checkedId);
                }
            }
        };
        return onCheckedChangeListener;
    }

    /**
     * fromUser is passed on so the advice can tell a user's drag from a rating set by code.
     */
    public static RatingBar.OnRatingBarChangeListener getOnRatingBarChangeListener()
    {
        RatingBar.OnRatingBarChangeListener onRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(final RatingBar ratingBar, final float rating,
                    final boolean fromUser)
            {
                if (UIEventAspect.onRatingChanged(this, ratingBar, rating, fromUser))
                {
                    UIEventAspect.aspectOf().beforeOnRatingChanged(this,
                            ratingBar, rating, fromUser);
                }
            }
        };
        return onRatingBarChangeListener;
    }

    /**
     * monthOfYear is zero-based as DatePicker supplies it, and it is passed on without adjustment.
     */
    public static DatePicker.OnDateChangedListener getOnDateChangedListener()
    {
        DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener()
        {
            @Override
            public void onDateChanged(final DatePicker view, final int year,
                    final int monthOfYear, final int dayOfMonth)
            {
                if (UIEventAspect.onDateChanged(this, view, year, monthOfYear, dayOfMonth))
                {
                    UIEventAspect.aspectOf().beforeOnDateChanged(this, view,
                            year, monthOfYear, dayOfMonth);
                }
            }
        };

        return onDateChangedListener;
    }

    /**
     * Unwraps Context wrappers until it finds an Activity. A ContextThemeWrapper around an
     * Activity returns that Activity after one step. A chain that reaches a non-wrapper base
     * first, or a null argument, returns null.
     */
    public static Activity getActivity(final Context contextWrapper)
    {
        Context context = contextWrapper;

        while (context instanceof ContextWrapper)
        {
            if (context instanceof Activity)
            {
                return (Activity) context;
            }
            // Each step moves one wrapper inward, and the loop ends once the base is no longer a
            // ContextWrapper.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
