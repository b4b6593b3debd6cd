package com.ixdetro.picasso.view.livewallpaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.ixdetro.picasso.Native;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.sound.AudioManager;

import org.json.JSONObject;

import java.io.File;

/**
 * The live wallpaper of the app: it runs the package whose folder LwPrefUtil.getLwpPath names
 * (adklwp.lwp inside it) on the WiEngine Director. LwSetManager and LwPreviewActivity store the
 * path and mark it changed; the engine loads it when its surface changes or it becomes visible.
 * While the wallpaper (not a preview of it) runs, LwPrefUtil.isLwpStarted is true.
 */
public class LwService extends WallpaperService {
	private static final String TAG = LwService.class.getSimpleName();

	private static boolean FLAG_LIBLOAD = true;
	static {
		FLAG_LIBLOAD = Native.loadLibraries();
	}

	private Director mDirector;

	@Override
	public Engine onCreateEngine() {
		return new LwEngine();
	}

	private Director getDirector() {
		if (mDirector == null) {
			mDirector = Director.getInstance();
			mDirector.attachContext(this);
			mDirector.setScaleMode(1);
			mDirector.setBaseSize(480, 800);
		}
		return mDirector;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDirector != null) {
			mDirector.end();
			mDirector = null;
		}
	}

	/**
	 * Runs the stored package. A failure of the native engine is recorded as "isEngineException",
	 * so the next set first resets the system wallpaper (see LwSetManager.gotoPreview).
	 */
	private void runLwp() {
		String lwpPath = LwPrefUtil.getLwpPath(this);
		LwPrefUtil.setLwpChanged(this, false);
		if (!FLAG_LIBLOAD) {
			LogUtil.w(TAG, "runLwp", "engine libraries not loaded");
			return;
		}
		try {
			File file = new File(lwpPath, "adklwp.lwp");
			if (lwpPath.length() > 0 && file.exists()) {
				Native.runLwp(file.getAbsolutePath(), getScene(lwpPath), true);
			} else {
				LogUtil.w(TAG, "runLwp", file.getAbsolutePath() + " not exists!");
				Native.runDefaultLwp();
			}
		} catch (Throwable e) {
			PrefUtil.putBoolean(this, "isEngineException", true);
			CrashlyticsUtil.logException(e);
		}
	}

	/**
	 * The scene the user chose in user.data of the package, "main" without one.
	 */
	private static String getScene(String lwpPath) {
		String scene = null;
		File configFile = new File(lwpPath, "user.data");
		if (configFile.exists()) {
			try {
				scene = new JSONObject(FileUtil.readFile(configFile, "UTF-8", false)).optString("user_scene");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (scene == null || scene.length() == 0) ? "main" : scene;
	}

	class LwEngine extends Engine {
		private boolean mStarted;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			if (!isPreview()) {
				LwPrefUtil.setLwpStarted(LwService.this, true);
				LwPrefUtil.setVideoLwpStarted(LwService.this, false);
			}
			getDirector();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			AudioManager.setMute(PrefUtil.getBoolean(LwService.this, "IsMuted", false));
			AudioManager.resumeBackgroundMusic();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			LogUtil.i(TAG, "onSurfaceChanged", "(" + width + "," + height + ")");
			if (!FLAG_LIBLOAD) {
				// Nothing draws on the surface without the engine, so it is cleared once.
				Canvas canvas = holder.lockCanvas();
				if (canvas != null) {
					canvas.drawColor(Color.BLACK);
					holder.unlockCanvasAndPost(canvas);
				}
			}
			loadLwp();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				getDirector().resume();
				// A package set while the wallpaper was hidden is loaded when it shows again.
				if (LwPrefUtil.isLwpChanged(LwService.this)) {
					mStarted = false;
					loadLwp();
				}
			} else {
				getDirector().pause();
			}
		}

		private void loadLwp() {
			if (mStarted) {
				return;
			}
			mStarted = true;
			getDirector().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					runLwp();
				}
			});
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			AudioManager.pauseBackgroundMusic();
			AudioManager.setMute(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (!isPreview()) {
				LwPrefUtil.setLwpStarted(LwService.this, false);
			}
		}
	}
}
