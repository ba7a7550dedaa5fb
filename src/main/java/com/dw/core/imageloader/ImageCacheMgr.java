/*
 * Keeps a size-bounded, in-memory cache of decoded bitmaps keyed by string, plus a small pool of
 * bitmaps that can be reused as decode targets. init sets the byte budget from screen width, total
 * storage and heap size. setBitmap adds an entry and then evicts the least recently accessed
 * entries until the running byte total fits that budget. releaseHalfCache, which
 * OutOfMemoryException's message constructor calls, frees about half of that total. The reuse pool
 * holds soft references, which getBitmapFromReusableList matches against BitmapFactory.Options.
 * cacheLock guards the map and the byte total, and reuseLock guards the pool.
 */
package com.dw.core.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.dw.core.utils.StorageUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

public class ImageCacheMgr {
	/**
	 * Map value that pairs a cached bitmap with a counter; increaseDisplayCount and
	 * decreaseDisplayCount find the entry by bitmap identity.
	 */
	static class CacheEntry {
		int displayCount;
		Bitmap bitmap;

		CacheEntry(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		void increaseDisplayCount() {
			displayCount++;
		}

		void decreaseDisplayCount() {
			displayCount--;
		}

		Bitmap getBitmap() {
			return bitmap;
		}

	}
	private static ImageCacheMgr instance;
	public static final int maxBitmapDecodeWidth = 5000;
	public static final int maxBitmapDecodeHeight = 5000;
	/**
	 * Set by init; it gates only addToReuseList, so when it is false the pool stops growing but
	 * existing items can still be taken.
	 */
	public static boolean reuseBitmap = true;
	
	private LinkedHashMap<String, CacheEntry> bitmapEntries;
	private List<SoftReference<Bitmap>> reusableBitmaps;
	
	/**
	 * Budget in bytes, which stays 0 until init; with a budget of 0, any setBitmap of a non-empty
	 * bitmap evicts every entry, including the new one.
	 */
	private long maxCacheSize = 0;
	private long currentCacheSize = 0;
	private final Object cacheLock = new Object();
	private final Object reuseLock = new Object();
	
	private ImageCacheMgr() {
		// Access order is true, so a get moves its key to the tail and the iterator's first entry
		// is the least recently used one, which the eviction loops remove.
		bitmapEntries = new LinkedHashMap<String, CacheEntry>(50, 0.75f, true);
		reusableBitmaps = new Vector<SoftReference<Bitmap>>(30);
	}
	
	public static ImageCacheMgr getInstance() {
		if(null == instance) {
			instance = new ImageCacheMgr();
		}
		return instance;
	}
	
	public int getBitmapCacheSize(Bitmap bitmap) {
		if(null == bitmap) {
			return 0;
		}
		
		return bitmap.getByteCount();
	}
	
	public void init(boolean reuseBmp, int screenWidth) {
		updateMaxCacheSize(screenWidth);
		reuseBitmap = reuseBmp;
	}
	
	public long getMaxCacheSize() {
		return maxCacheSize;
	}
	
	/**
	 * Example: width 1080 gives 192, storage of at least 2048 MB gives 192, and a 256 MB heap
	 * gives 64; min(192,192)=192, then min(64,192)=64, so the budget is 64*1024*1024 = 67108864
	 * bytes.
	 */
	private void updateMaxCacheSize(int screenWidth) {
		int maxCacheSizeByScreenWidth = getCacheSizeByScreen(screenWidth);
		int romLimitCache = getRomCacheLimit();
		int ramLimitCache = getMemoryCacheLimit();
		
		if(maxCacheSizeByScreenWidth > 0 && romLimitCache > 0) {
			maxCacheSizeByScreenWidth = Math.min(maxCacheSizeByScreenWidth, romLimitCache);
		} else if(maxCacheSizeByScreenWidth <= 0 && romLimitCache <= 0) {
			maxCacheSizeByScreenWidth = 0;
		}
		
		if(maxCacheSizeByScreenWidth > 0 && ramLimitCache > 0) {
			maxCacheSize = Math.min(ramLimitCache, maxCacheSizeByScreenWidth) * 1024 * 1024;
		} else if(maxCacheSizeByScreenWidth > 0) {
			maxCacheSize = maxCacheSizeByScreenWidth * 1024 * 1024;
		} else if(ramLimitCache > 0) {
			maxCacheSize = ramLimitCache * 1024 * 1024;
		}
		
		Logger.d("ImageCacheMgr", "maxCacheSize = " + maxCacheSize);
	}
	
	private int getRomCacheLimit() {
		int romCacheLimit = 0;
		// Total storage in MB; when the size reads as 0 the limit stays 0, meaning no cap from
		// storage.
		long rom = StorageUtils.getRomTotalSize() / (1024 * 1024);
		if(rom > 0) {
			if (rom >= 2048) {
				romCacheLimit = 192;
			} else if(rom >= 1024) {
				romCacheLimit = 96;
			} else if(rom >= 512) {
				romCacheLimit = 16;
			} else if(rom >= 256) {
				romCacheLimit = 4;
			} else {
				romCacheLimit = 2;
			}
		}
		return romCacheLimit;
	}
	
	private int getMemoryCacheLimit() {
		// Heap ceiling in MB; a quarter of it goes to the cache, e.g. 512 MB gives 128.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
		int ramCacheLimit = maxMemory / 4;
		
		return ramCacheLimit;
	}
	
	public void releaseHalfCache() {
		// Target is half of the current total: for 40 MB, eldest entries are removed until at
		// least 20 MB is freed or the map is empty; bitmaps are only dropped from the map, not
		// recycled.
		long size = currentCacheSize / 2;
		synchronized (cacheLock) {
			while(size > 0 && !bitmapEntries.isEmpty()) {
				try {
					Set<Entry<String, CacheEntry>> entrySet = bitmapEntries.entrySet();
					Iterator<Entry<String, CacheEntry>> iter = entrySet.iterator();
					Entry<String, CacheEntry> eldest = iter.next();
					
					if(null == eldest) {
						continue;
					}
					
					String key = eldest.getKey();
					CacheEntry e = eldest.getValue();
	
					bitmapEntries.remove(key);
					int cacheSize = getBitmapCacheSize(e.getBitmap());
					currentCacheSize -= cacheSize;
					size -= cacheSize;
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public Bitmap getBitmap(String cacheKey) {
		if(null == cacheKey) {
			return null;
		}
		// A lookup under the lock also counts as an access, so a hit moves that entry to the tail
		// and delays its eviction.
		synchronized (cacheLock) {
			CacheEntry e = bitmapEntries.get(cacheKey);
			return e == null ? null : e.getBitmap();
		}
	}

	/**
	 * Recomputes the total byte size of all cached bitmaps.
	 */
	private void recalculateCacheSize() {
		synchronized (cacheLock) {
			currentCacheSize = 0;
			List<CacheEntry> bitmaps = new ArrayList<CacheEntry>(bitmapEntries.values());
			for (CacheEntry entry : bitmaps) {
				if(entry == null) {
					continue;
				}
				Bitmap bitmap = entry.getBitmap();
				currentCacheSize += getBitmapCacheSize(bitmap);
			}
		}
	}

	/**
	 * Copies the map under cacheLock; the copy into a list keeps the loop from iterating the live
	 * map.
	 */
	public void increaseDisplayCount(Bitmap bitmap) {
		if(null == bitmap) {
			return;
		}
		List<CacheEntry> bitmaps;
		synchronized (cacheLock) {
			// Only the first entry whose bitmap is the same object (==) is counted, and the
			// counter changes outside the lock.
			bitmaps = new ArrayList<CacheEntry>(bitmapEntries.values());
		}
		for (CacheEntry entry : bitmaps) {
			if(entry == null) {
				continue;
			}
			
			Bitmap bitmap_entry = entry.getBitmap();
			if(bitmap_entry == bitmap) {
				entry.increaseDisplayCount();
				break;
			}
		}
	}
	
	public void decreaseDisplayCount(Bitmap bitmap) {
		List<CacheEntry> bitmaps;
		synchronized (cacheLock) {
			bitmaps = new ArrayList<CacheEntry>(bitmapEntries.values());
		}
		for (CacheEntry entry : bitmaps) {
			if(entry == null) {
				continue;
			}
			
			Bitmap bitmap_entry = entry.getBitmap();
			if(bitmap_entry == bitmap) {
				entry.decreaseDisplayCount();
				break;
			}
		}
	}
	
	public void setBitmap(String cacheKey, Bitmap bitmap) {
		// Resumming from the map first means a stale total (for example after clearCache) does not
		// carry into this insertion's eviction check.
		recalculateCacheSize();
		synchronized (cacheLock) {
			bitmapEntries.put(cacheKey, new CacheEntry(bitmap));
			
			int cacheSize = getBitmapCacheSize(bitmap);
			currentCacheSize += cacheSize;
		
			// Example: a 64 MB budget, 60 MB cached and an 8 MB new bitmap give 68 MB, so
			// cleanSize is 4 MB; removing a 3 MB and then a 2 MB eldest entry leaves cleanSize at
			// -1 MB and the total at 63 MB.
			long cleanSize = currentCacheSize - maxCacheSize;
			while(cleanSize > 0 && !bitmapEntries.isEmpty()) {
				try {
					Set<Entry<String, CacheEntry>> entrySet = bitmapEntries.entrySet();
					Iterator<Entry<String, CacheEntry>> iter = entrySet.iterator();
					Entry<String, CacheEntry> eldest = iter.next();
					
					if(null == eldest) {
						break;
					}
					
					String key = eldest.getKey();
					CacheEntry e = eldest.getValue();
					
					bitmapEntries.remove(key);
					int entrySize = getBitmapCacheSize(e.getBitmap());
					currentCacheSize -= entrySize;
					cleanSize -= entrySize;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the first pooled bitmap that fits the options and removes it from the pool, or null;
	 * cleared or immutable references met along the way are dropped too.
	 */
	public Bitmap getBitmapFromReusableList(BitmapFactory.Options options) {
		Bitmap bitmap = null;
		synchronized (reuseLock) {
			if (reusableBitmaps != null && !reusableBitmaps.isEmpty()) {
				Bitmap item;

				Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();

				while (iterator.hasNext()) {
					item = iterator.next().get();

					if (item != null && item.isMutable()) {
						if (isReusable(item, options)) {
							bitmap = item;
							iterator.remove();
							break;
						}
					} else {
						iterator.remove();
					}
				}
				Log.d("ImageCacheMgr", "getBitmapFromReusableList: bitmap = " + bitmap + ", size = " + reusableBitmaps.size());
			}
		}
		return bitmap;
	}
	
	public boolean addToReuseList(Bitmap bitmap) {
		if(null != bitmap && reuseBitmap) {
			synchronized (reuseLock) {
				if(null == reusableBitmaps) {
					reusableBitmaps = new Vector<SoftReference<Bitmap>>(30);
				}
				// The pool holds at most 30 references; a full pool, a null bitmap or reuse being
				// off all return false.
				if(reusableBitmaps.size() < 30) {
					reusableBitmaps.add(new SoftReference<Bitmap>(bitmap));
					Log.d("ImageCacheMgr", "addToReuseList: bitmap = " + bitmap + ", size = " + reusableBitmaps.size());
					return true;
				}
			}
		}
		return false;
	}
	
	private static boolean isReusable(Bitmap candidate, BitmapFactory.Options targetOptions) {
		
		boolean sizeSatisfied=true;
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			// Needs inSampleSize of at least 1, otherwise the division throws; e.g. 2000x1000 at
			// sample 2 with ARGB_8888 needs 1000*500*4 = 2000000 bytes, and the candidate fits if
			// its allocation is at least that.
			int byteCount = targetOptions.outWidth / targetOptions.inSampleSize * (targetOptions.outHeight / targetOptions.inSampleSize)* getBytesPerPixel(candidate.getConfig());
			sizeSatisfied = byteCount <= candidate.getAllocationByteCount();
		}
		else {
			// Below API 19 the candidate must match the decoded size exactly and no subsampling is
			// allowed.
			sizeSatisfied=candidate.getWidth() == targetOptions.outWidth&& candidate.getHeight() == targetOptions.outHeight &&targetOptions.inSampleSize == 1;
		}
		return sizeSatisfied;
	}

    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        else if (Build.VERSION.SDK_INT >= 26 && config == Bitmap.Config.RGBA_F16) {
        	return 8;
        }
        return 1;
    }
	
	public void clearCache() {
		synchronized(cacheLock) {
			this.bitmapEntries.clear();
		}
		// The byte total is not reset here; the next setBitmap resums it. System.gc is only a
		// request to the runtime.
		System.gc();
	}
	
	/**
	 * Maps screen width in pixels to a budget in MB: 1080 or more gives 192, below 320 gives 4.
	 */
	private int getCacheSizeByScreen(int screenWidth) {
		int cacheSize = 4;
		if(screenWidth >= 1080) {
			cacheSize = 192;
		} else if(screenWidth >= 720) {
			cacheSize = 96;
		} else if(screenWidth >= 480) {
			cacheSize = 16;
		} else if(screenWidth >= 320) {
			cacheSize = 8;
		}
		
		return cacheSize;
	}
}
