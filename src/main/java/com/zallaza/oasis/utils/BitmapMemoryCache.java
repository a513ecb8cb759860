package com.zallaza.oasis.utils;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapMemoryCache {

    // synchronized 키워드를 사용하여 단일 인스턴스 유지 보장
    public static BitmapMemoryCache instance = null;
    public synchronized static BitmapMemoryCache getInstance() {
        if (instance == null) {
            instance = new BitmapMemoryCache();
        }
        return instance;
    }

    public LruCache<String, Bitmap> memoryCache;

    // LRU (Least Recently Used) 알고리즘 캐싱
    public BitmapMemoryCache() {
        // 최대 메모리 공간 (KB 단위)
        int memoryClass = (int) Runtime.getRuntime().maxMemory() / (1024);

        // 최대 메모리에 사용할 수 있는 공간 설정 (최대 메모리의 1/2)
        int cacheSize = memoryClass / 2;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    // 이미지 캐시 메모리에 추가
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    // 이미지 캐시 메모리에서 읽어오기
    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

}
