package com.elravia.battery.pro.gui;

import android.text.TextPaint;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

/**
 * A day label whose text and pixel width are fixed when it is built.
 */
final class DateLabel {
    final int index;
    final String text;
    final int width;

    DateLabel(TextPaint paint, int index, Calendar calendar) {
        this.index = index;
        // Month and day only, ordered for the default locale.
        this.text = DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "Md"), calendar).toString();
        this.width = (int)paint.measureText(this.text);
    }
}
