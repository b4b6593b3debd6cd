/*
 * Holds a titled record of three double scale values, exports it as a nested map and serializes it
 * through custom hooks. toMap puts the title and the three scales into an inner map under decoded
 * keys, then wraps that map in an outer map under one more decoded key. writeObject and readObject
 * share one field order: title, then scaleZ, scaleY and scaleX. Every method updates the static
 * counters branchState and branchStep, so all instances share them.
 */
package com.selrotor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

final class StatsRecord implements MapExportable<String, Object>, Serializable {
   // Counters driving the opaque branch checks
   private static int branchState = 0;
   private static int branchStep = 1;
   /**
    * cipherKey goes to StringCipher.unmask and is also mixed into each decoded char from index 4
    * on, so changing it changes every key that toMap produces.
    */
   private static long cipherKey = -3103034195189022630L;
   double scaleX;
   double scaleY;
   double scaleZ;
   /**
    * The empty default gives a newly built record a non-null title for toMap and writeObject.
    */
   String title = "";

   @Override
   public final Map<String, Object> toMap() {
      HashMap fields = new HashMap();
      // Keys are decoded on each call and then interned, so equal keys share one String instance.
      fields.put(decode("").intern(), this.title);
      fields.put(decode("").intern(), this.scaleZ);
      fields.put(decode("").intern(), this.scaleY);
      fields.put(decode("").intern(), this.scaleX);
      HashMap result;
      result = new HashMap();
      result.put(decode("").intern(), fields);
      int step = branchStep + 97;
      branchState = step % 128;
      if (step % 2 != 0) {
         int zero = 76 / 0;
      }

      return result;
   }

   private void writeObject(ObjectOutputStream stream) throws IOException {
      int step = branchState + 9;
      branchStep = step % 128;
      if (step % 2 == 0) {
         ;
      }

      // These writes must stay in the same order as the reads in readObject. Swapping two of the
      // doubles would silently exchange their values, because the stream stores only raw doubles.
      stream.writeObject(this.title);
      stream.writeDouble(this.scaleZ);
      stream.writeDouble(this.scaleY);
      stream.writeDouble(this.scaleX);
      int nextStep = branchStep + 63;
      branchState = nextStep % 128;
      if (nextStep % 2 != 0) {
         int zero = 32 / 0;
      }

   }

   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      int step = branchStep + 69;
      branchState = step % 128;
      if (step % 2 != 0) {
         ;
      }

      // A non-String object at this point in the stream makes the cast throw ClassCastException.
      this.title = (String)stream.readObject();
      this.scaleZ = stream.readDouble();
      this.scaleY = stream.readDouble();
      this.scaleX = stream.readDouble();
      int nextStep = branchStep + 27;
      branchState = nextStep % 128;
      if (nextStep % 2 != 0) {
         ;
      }

   }

   // Decodes an encoded string literal; the first four chars act as a rolling mask
   private static String decode(String encoded) {
      int step = branchStep + 105;
      branchState = step % 128;
      int zero;
      Object chars;
      if (step % 2 != 0) {
         byte marker;
         pickMarker: {
            zero = 11 / 0;
            if (encoded != null) {
               marker = 10;
               break pickMarker;
            }

            marker = 42;
         }

         switch (marker) {
            case 10:
               chars = encoded.toCharArray();
               step = branchState + 17;
               branchStep = step % 128;
               if (step % 2 == 0) {
                  ;
               }
               break;
            default:
               chars = encoded;
               break;
         }
      } else if (encoded != null) {
         chars = encoded.toCharArray();
         step = branchState + 17;
         branchStep = step % 128;
         if (step % 2 == 0) {
            ;
         }
      } else {
         chars = encoded;
      }

      chars = com.codec.core.StringCipher.unmask(cipherKey, (char[])chars);
      step = branchStep + 75;
      branchState = step % 128;
      if (step % 2 != 0) {
         ;
      }

      // The first four chars act as the mask and are left out of the result, so decoding starts at
      // index 4.
      int index = 4;

      while(true) {
         byte loopMarker;
         checkBounds: {
            if (index < ((char[])chars).length) {
               loopMarker = 35;
               break checkBounds;
            }

            loopMarker = 47;
         }

         switch (loopMarker) {
            case 35:
               step = branchState + 49;
               branchStep = step % 128;
               if (step % 2 == 0) {
                  ;
               }

               int offset = index - 4;
               ((char[])chars)[index] = (char)(int)(((char[])chars)[index] ^ ((char[])chars)[index % 4] ^ offset * cipherKey);
               ++index;
               continue;
            default:
               // The returned string drops the four mask chars, so a four-char array gives an
               // empty string.
               return new String((char[])chars, 4, ((char[])chars).length - 4);
         }
      }
   }
}
