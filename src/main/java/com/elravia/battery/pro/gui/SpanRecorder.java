package com.elravia.battery.pro.gui;

import android.graphics.Paint;

/**
 * Records (position, value) pairs packed into single ints, keeping only entries where the value
 * changed.
 */
final class SpanRecorder {
   int[] ints;
   Paint[] paints;
   int[] packed;
   int count;
   int lastValue;

   /**
    * Capacity 0 or less leaves packed null, so record must not be called before a positive reset.
    */
   final void reset(int capacity) {
      if(capacity > 0) {
         this.packed = new int[capacity * 2];
      } else {
         this.packed = null;
      }

      this.count = 0;
      this.lastValue = 0;
   }

   // Stores the position in the low 16 bits and the value in the high bits, skipping repeats.
   final void record(int position, int value) {
      // lastValue starts at 0, so an initial value of 0 is never stored.
      if(value != this.lastValue && this.count < this.packed.length) {
         // Example: position 5, value 3 gives 0x00030005.
         this.packed[this.count] = position & '\uffff' | value << 16;
         ++this.count;
         this.lastValue = value;
      }

   }
}
