package com.elravia.battery.pro.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.elravia.battery.pro.StyleableIds;

/**
 * Text appearance read from a style resource, with defaults used when attributes are absent.
 */
final class TextStyle {
   ColorStateList textColor = null;
   int textSize = 15;
   int fontFamilyIndex = -1;
   int textStyleFlags = -1;

   /**
    * Only the resource id at index is read here. Its styled attributes override the current
    * fields.
    */
   final void applyAttributes(Context context, TypedArray array, int index) {
      int value = array.getResourceId(index, -1);
      TypedArray appearance = null;
      // -1 means no appearance resource, so every field keeps its prior value.
      if(value != -1) {
         appearance = context.obtainStyledAttributes(value, StyleableIds.progressAttrs);
      }

      if(appearance != null) {
         value = appearance.getIndexCount();

         for(index = 0; index < value; ++index) {
            int attr = appearance.getIndex(index);
            // Cases follow the order of StyleableIds.progressAttrs: size, font family, style
            // flags, color.
            switch(attr) {
            case 0:
               this.textSize = appearance.getDimensionPixelSize(attr, this.textSize);
               break;
            case 1:
               this.fontFamilyIndex = appearance.getInt(attr, -1);
               break;
            case 2:
               this.textStyleFlags = appearance.getInt(attr, -1);
               break;
            case 3:
               this.textColor = appearance.getColorStateList(attr);
            }
         }

         // Recycled once every attribute has been read, and only if obtained.
         appearance.recycle();
      }

   }

   /**
    * textColor must be set by an appearance resource first, because this reads its default color
    * unguarded.
    */
   final void applyToPaint(Context context, TextPaint paint) {
      paint.density = context.getResources().getDisplayMetrics().density;
      paint.setColor(this.textColor.getDefaultColor());
      paint.setTextSize((float)this.textSize);
      Typeface typeface = null;
      // Any index other than 1 to 3 leaves typeface null, meaning the platform default.
      switch(this.fontFamilyIndex) {
      case 1:
         typeface = Typeface.SANS_SERIF;
         break;
      case 2:
         typeface = Typeface.SERIF;
         break;
      case 3:
         typeface = Typeface.MONOSPACE;
      }

      int builtInStyle;
      Typeface created;
      styled: {
         int style = this.textStyleFlags;
         // Flags of 0 or less clear any faked bold or skew and set the plain family.
         if(style > 0) {
            if(typeface == null) {
               created = Typeface.defaultFromStyle(style);
            } else {
               created = Typeface.create(typeface, style);
            }

            paint.setTypeface(created);
            if(created != null) {
               builtInStyle = created.getStyle();
            } else {
               builtInStyle = 0;
            }

            // Fake whatever style the typeface itself cannot provide.
            style &= ~builtInStyle;
            paint.setFakeBoldText((style & 1) != 0);
            float skew;
            if((style & 2) != 0) {
               // A negative skew slants glyphs to the right, imitating italic.
               skew = -0.25F;
            } else {
               skew = 0.0F;
            }

            paint.setTextSkewX(skew);
            break styled;
         }

         paint.setFakeBoldText(false);
         paint.setTextSkewX(0.0F);
         paint.setTypeface(typeface);
      }

   }
}
