/*
 * Sets the lock wallpaper by binding a theme service and sending the file path in a raw Binder
 * transaction. When the interface class that miuiV5lockCheck looks for exists, the service action
 * and interface token are swapped for newer names before any bind. Below SDK level 14 a reflective
 * setStream method is looked up as a fallback, used only when the transaction throws
 * RemoteException. The binder field is shared with the service callbacks: onServiceConnected fills
 * it, and setLockWallaper polls it.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WpLockScreenWallpaperMiui extends WpLockScreenWallpaper implements
        ServiceConnection {

    public static final String BRAND = "xiaomi";
    private WallpaperManager manager = null;
    private Method method = null;

    /**
     * Default service action and interface token; miuiV5lockCheck may replace both.
     */
    private String BIND_SERVICE_NAME = "miui.app.resourcebrowser.service.IThemeManagerService";
    private String InterfaceToken = "miui.app.resourcebrowser.service.IThemeManagerService";
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; setLockWallaper waits on it.
     */
    private IBinder binder = null;

    Class<?> themeServiceClass;

    public WpLockScreenWallpaperMiui(Context context)
            throws SecurityException, NoSuchMethodException {
        super(context, BRAND);
        // Only below SDK level 14; a missing setStream method throws NoSuchMethodException out of
        // the constructor.
        if (Build.VERSION.SDK_INT < 14) {
            manager = WallpaperManager.getInstance(context);
            method = WallpaperManager.class.getMethod("setStream",
                    new Class[] {
                            InputStream.class, boolean.class
                    });
        }
        try {
            // Runs at construction so the bind in setLockWallaper already uses the switched names.
            miuiV5lockCheck();
            
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public boolean setLockWallaper(String path) {
        boolean result = false;

        // At SDK levels below 14 nothing is attempted and the result is false.
        if (Build.VERSION.SDK_INT >= 14) {
            Intent intent = new Intent(BIND_SERVICE_NAME);
            boolean connResult = context.bindService(intent, this,
                    Context.BIND_AUTO_CREATE);
            if (connResult) {
                // wait until the theme service is connected
                while (binder == null) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                result = saveLockWallpaper(path);
                // Unbinds once the transaction returns, whatever its outcome.
                context.unbindService(this);
            } else
                result = false;
        }

        return result;
    }

    /**
     * Writes the interface token and then the path, sends transaction code 1, and reads back the
     * remote exception status and an int, where any nonzero value means success.
     */
    private boolean saveLockWallpaper(String paramString) {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(InterfaceToken);
            data.writeString(paramString);
            binder.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } catch (RemoteException ex) {
            ex.printStackTrace();
            // The fallback runs only when the reflective method was found, which the constructor
            // does only below SDK level 14.
            try {
                if (manager != null && method != null) {
                    FileInputStream inputStream = new FileInputStream(
                            paramString);
                    method.invoke(manager, new Object[] { inputStream, true });
                    inputStream.close();
                    result = true;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // Both parcels are recycled on every path, including the fallback.
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;

    }

    @Override
    public boolean checkSupport() {
        boolean result = false;
        // Needs a brand match and SDK level 14 or higher; then the class check or a successful
        // bind counts as support.
        if (brand.equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= 14) {
            try {
                if(miuiV5lockCheck()){//miui v5
                    result = true;
                }
                else if (context.bindService(new Intent(BIND_SERVICE_NAME), null,
                        Context.BIND_AUTO_CREATE)) {
                    context.unbindService(null);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void distory() {
        super.distory();
    }

    // switches to the miui v5 theme service when its interface class exists
    public boolean miuiV5lockCheck() {
        // Uses the system class loader. Once switched, the names stay switched; a missing class
        // leaves the earlier names and returns false.
        boolean result = false;

        ClassLoader localClassLoader = ClassLoader.getSystemClassLoader();
        if (localClassLoader != null) {
            try {
                themeServiceClass = localClassLoader.loadClass("miui.content.res.IThemeService");
                if (themeServiceClass != null) {
                    result = true;
                    BIND_SERVICE_NAME = "com.miui.service.THEME";
                    InterfaceToken = "miui.content.res.IThemeService";
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
