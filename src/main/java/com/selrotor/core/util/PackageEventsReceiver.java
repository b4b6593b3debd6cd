/*
 * Receives broadcasts and forwards them through the superclass's dispatchEvent as
 * PackageInstalled, PackageRemoved or PackageUpdated events. registerReceiver builds a filter from
 * three actions and one data scheme, all produced by decode. onReceiveEvent matches the incoming
 * action against the same decoded actions to pick the event type. Most methods also step two
 * shared static counters modulo 128 and branch on their parity; these counters never affect which
 * event is dispatched.
 */
package com.selrotor.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;

public class PackageEventsReceiver extends GenericEventReceiver {

   /**
    * Nearly every method sets one counter from the other plus a constant, modulo 128, so both stay
    * in 0..127. They are shared by all instances and unsynchronized. Example: with rotatingCounter
    * at 0, hasCallbacks sets cycleCounter to 21 and then to 11.
    */
   private static int rotatingCounter = 0;
   private static int cycleCounter = 1;

   @Override
   public boolean hasCallbacks(GenericEventType genericEventType) {
      int i = rotatingCounter;
      cycleCounter = (i + 21) % 128;
      if ((i + 21) % 128 % 2 == 0) {
      }
      // The answer is the superclass's own.
      boolean toReturn = super.hasCallbacks(genericEventType) ? true : false;
      int counter = rotatingCounter;
      cycleCounter = (counter + 11) % 128;
      if ((counter + 11) % 128 % 2 == 0) {
         int length = ((Object[]) null).length;
      }
      return toReturn;
   }

   @Override
   public boolean isRegistered(GenericEventType genericEventType, String str) {
      int counter = rotatingCounter;
      cycleCounter = (counter + 19) % 128;
      int next = counter + 19;
      boolean registered;
      if (next % 128 % 2 == 0) {
         registered = super.isRegistered(genericEventType, str);
         int unused = 34 / 0;
      } else {
         registered = super.isRegistered(genericEventType, str);
      }
      int counterAfter = rotatingCounter;
      cycleCounter = (counterAfter + 75) % 128;
      if ((counterAfter + 75) % 128 % 2 == 0) {
      }
      return registered;
   }

   @Override
   public void setReturnCallbackOnDefaultThread(boolean z) {
      int counter = cycleCounter;
      rotatingCounter = (counter + 1) % 128;
      if ((counter + 1) % 128 % 2 != 0) {
      }
      // Only the superclass holds this setting; this override adds nothing to it.
      super.setReturnCallbackOnDefaultThread(z);
      int counterAfter = rotatingCounter;
      cycleCounter = (counterAfter + 27) % 128;
      if ((counterAfter + 27) % 128 % 2 == 0) {
         int length = ((Object[]) null).length;
      }
   }

   private static final Logger logger = new Logger();

   @Override
   public void registerReceiver(Context context) {
      // The three decoded actions here are decoded again with identical arguments in
      // onReceiveEvent for matching. Changing one set of arguments without the other would make
      // received actions stop dispatching.
      IntentFilter filter = new IntentFilter(decode('\u76ad', 35, 0).intern());

      filter.addAction(decode('\0', 37, 35).intern());
      filter.addAction(decode('\0', 38, 72).intern());

      // With a data scheme set, only broadcasts carrying a URI of that scheme match this filter.
      filter.addDataScheme(decode('\ud423', 7, 110).intern());
      // This instance is itself registered, so unregisterReceiver must be called on it with a
      // suitable context to release it.
      context.registerReceiver(this, filter);
      int i = rotatingCounter;
      cycleCounter = (i + 19) % 128;
      int i2 = (i + 19) % 128;
      if (i2 % 2 == 0) {
      }
   }

   @Override
   public void unregisterReceiver(Context context) {
      int counter = cycleCounter;
      rotatingCounter = (counter + 59) % 128;
      if ((counter + 59) % 128 % 2 != 0) {
         // Both branches make the same call; only the counter update differs.
         context.unregisterReceiver(this);
      } else {
         context.unregisterReceiver(this);
      }
      int toReturn = cycleCounter;
      rotatingCounter = (toReturn + 31) % 128;
      int i = (toReturn + 31) % 128;
   }

   @Override
   final void onReceiveEvent(Context context, Intent intent) {
      try {
         int toReturn = rotatingCounter;
         cycleCounter = (toReturn + 19) % 128;
         int i = (toReturn + 19) % 128;
         logger.d(decode('\u7e9c', 16, 117).intern());
         String action = intent.getAction();
         Uri data = intent.getData();
         // A null data URI selects the default branch, which logs and returns without dispatching;
         // otherwise case 51 runs.
         switch (data == null ? 99 : 51) {
            case 51:
               // For a URI such as scheme:abc this yields abc, which is logged and later compared.
               String mContext = data.getEncodedSchemeSpecificPart();
               logger.d(new StringBuilder().append(decode('\ud001', 22, 165).intern()).append(action).append(decode('\0', 1, 187).intern()).append(mContext).toString());
               ILogger log = logger;
               StringBuilder append = new StringBuilder().append(decode('\udc16', 25, 188).intern());
               int i2 = cycleCounter;
               rotatingCounter = (i2 + 117) % 128;
               if ((i2 + 117) % 128 % 2 != 0) {
               }
               String contextValue;
               try {
                  // A no-argument method, found by decoded class and method names, is invoked on
                  // the context and cast to String. Failures are unwrapped as in the catch below.
                  contextValue = (String) Class.forName(decode('\uf3e1', 23, 213).intern())
                        .getMethod(decode('\0', 14, 236).intern(), (Class<?>[]) null).invoke(context, (Object[]) null);
               } catch (Throwable throwable) {
                  // unwrap the reflective invocation exception
                  Throwable cause = throwable.getCause();
                  if (cause != null) {
                     throw cause;
                  }
                  throw throwable;
               }
               log.d(append.append(contextValue).toString());

               // Read once with false as the default. For the first two actions a true flag means
               // only an info log and no dispatch.
               boolean booleanExtra = intent.getBooleanExtra(decode('\0', 30, 250).intern(), false);
               if (action.equals(decode('\u76ad', 35, 0).intern())) {
                  if (booleanExtra) {
                     logger.i(decode('\uaebe', 29, 280).intern());
                  } else {
                     dispatchEvent(GenericEventType.PackageInstalled, intent);
                  }
               } else if (action.equals(decode('\0', 37, 35).intern())) {
                  int removeCounter = rotatingCounter;
                  cycleCounter = (removeCounter + 99) % 128;
                  if ((removeCounter + 99) % 128 % 2 == 0) {
                  }
                  if (booleanExtra) {
                     logger.i(decode('\u392e', 31, 309).intern());
                  } else {
                     dispatchEvent(GenericEventType.PackageRemoved, intent);
                  }
               } else if (action.equals(decode('\0', 38, 72).intern())) {
                  int updateCounter = rotatingCounter;
                  cycleCounter = (updateCounter + 59) % 128;
                  if ((updateCounter + 59) % 128 % 2 == 0) {
                  }
                  int checkCounter = cycleCounter;
                  rotatingCounter = (checkCounter + 23) % 128;
                  if ((checkCounter + 23) % 128 % 2 != 0) {
                  }
                  Object currentValue;
                  try {
                     // The same reflective call is repeated to compare its result with the URI
                     // part.
                     currentValue = Class.forName(decode('\uf3e1', 23, 213).intern())
                           .getMethod(decode('\0', 14, 236).intern(), (Class<?>[]) null).invoke(context, (Object[]) null);
                  } catch (Throwable throwable) {
                     Throwable cause = throwable.getCause();
                     if (cause != null) {
                        throw cause;
                     }
                     throw throwable;
                  }
                  // A match picks the default branch and only adds an info log; PackageUpdated is
                  // dispatched either way.
                  switch (mContext.equals(currentValue) ? 7 : 25) {
                     case 25:
                        break;
                     default:
                        logger.i(decode('\0', 11, 340).intern());
                        break;
                  }
                  dispatchEvent(GenericEventType.PackageUpdated, intent);
               }
               int tailCounter = cycleCounter;
               rotatingCounter = (tailCounter + 61) % 128;
               switch ((tailCounter + 61) % 128 % 2 != 0 ? 4 : 41) {
                  case 41:
                     break;
                  default:
                     int unused = 2 / 0;
                     break;
               }
               return;
            default:
               int defaultCounter = rotatingCounter;
               cycleCounter = (defaultCounter + 89) % 128;
               if ((defaultCounter + 89) % 128 % 2 == 0) {
               }
               // Reached only when the intent carries no data URI.
               logger.d(decode('\u0249', 32, 133).intern());
               return;
         }
      } catch (Throwable undeclared) {
         // onReceiveEvent declares no checked exceptions, so sneakyThrow lets the reflective
         // calls' checked throwables escape unwrapped.
         throw sneakyThrow(undeclared);
      }
   }


   @Override
   final boolean acceptsEventType(GenericEventType genericEventType) {
      int toReturn = cycleCounter;
      rotatingCounter = (toReturn + 53) % 128;
      if ((toReturn + 53) % 128 % 2 != 0) {
      }
      logger.d(decode('\0', 18, 351).intern());
      boolean accepted = false;
      switch (genericEventType) {
         default:

            break;
         case PackageInstalled:
         case PackageUpdated:
         case PackageRemoved:
         case AllPackageEvents: {
            int counter = cycleCounter;
            rotatingCounter = (counter + 79) % 128;
            if ((counter + 79) % 128 % 2 != 0) {
            }
            accepted = true;
            break;
         }
      }

      return accepted;
   }

   private static long charXorKey = -7532942975152223970L;
   private static char[] encodedChars = {};

   // Decodes a slice of encodedChars by xoring each char with its position times the key and the given char.
   private static String decode(char key, int length, int offset) {
      int s = 0;

      char[] buf = new char[length];

      while(s < length) {


         // Each output char is the source char xored with the low 16 bits of s times the key, then
         // with key. At s equal to 0 the product term is zero, so only key applies.
         buf[s] = (char) (encodedChars[offset + s] ^ s * charXorKey ^ key);

         s++;

      }
      return new String(buf);
   }



   @Override
   final void addCallback(GenericEventType genericEventType, ICallback<Intent> iCallback) {
      int toReturn = rotatingCounter;
      cycleCounter = (toReturn + 35) % 128;
      switch ((toReturn + 35) % 128 % 2 == 0 ? 98 : 2) {
         case 2:
            break;
         default:
            int length = ((Object[]) null).length;
            break;
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }


}
