/*
 * Carries string messages between Java and native code. dispatchMessage sends text to native, and
 * the static onMessage hands each incoming message to every registered listener in turn. The first
 * listener registration also registers with native, once.
 */
package com.dorviria.xeengine.xnative;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class XEMessageManager {
    public static interface IMessageSendListener {
        public void onMessage(String message);
    }

      /**
       * Singleton built lazily; getInstace checks it both outside and inside the class lock so
       * only one instance is constructed.
       */
      private static XEMessageManager instace = null;
      /**
       * Never reset, so removing every listener leaves the native registration in place.
       */
      private static boolean isRegister = false;

    /**
     * Static and shared by all callers; null until the first registration, and onMessage and
     * unRegister treat null as no listeners.
     */
    private static List<IMessageSendListener> listeners = null;


    private XEMessageManager() {
    }

     public static XEMessageManager getInstace() {
        if (instace == null) {
           synchronized (XEMessageManager.class) {
               if (instace == null) {
                    instace = new XEMessageManager();
               }
           }
        }
        return instace;
     }

    // 向 native 派发消息
    public void dispatchMessage(String message) {
        nativeReceived(message);
    }

    public void registerMessageSendListener(IMessageSendListener listener) {
        if(!isRegister) {
            nativeRegister();
            isRegister = true;
        }

        if(listeners == null) {
            // Copy-on-write lets onMessage iterate a snapshot while listeners are added or removed
            // mid-dispatch.
            listeners = new CopyOnWriteArrayList<IMessageSendListener>();
        }

        // A listener already present (by equals) is not added again, so it gets one callback per
        // message.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterMessageSendListener(IMessageSendListener listener) {
        if(listeners != null) {
            listeners.remove(listener);
        }
    }

    // native 发出消息时回调
    public static void onMessage(String message) {
        if(listeners != null) {
            for(IMessageSendListener listener : listeners) {
                listener.onMessage(message);
            }
        }
    }

    private static native void nativeRegister();
    private static native void nativeReceived(String res);
}
