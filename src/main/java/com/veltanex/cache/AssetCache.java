/*
 * Keeps a named list of assets in which a "used" flag marks the entries that belong to the current
 * set. update() drives the cycle: clearUsedFlags resets the flags, addAsset marks each requested
 * asset and replaces any entry with the same name, and removeUnused drops whatever stayed
 * unmarked. getReadyAssets, getReadyNames and getUrls read the list that remains.
 */
package com.veltanex.cache;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.common.util.CommonUtils;
import com.veltanex.logger.SdkLogger;

public class AssetCache {

    // properties

    public String name;
    /**
     * Through addAsset, each non-blank name appears at most once.
     */
    private List<Asset> assets;

    public AssetCache(String name) {
        this.name = name;
        assets = new ArrayList<Asset>();
    }

    // methods

    public Asset findAsset(String name) {
        // Blank names never match, so addAsset keeps assets with blank names side by side instead
        // of replacing them.
        if (CommonUtils.isEmpty(name, true) || CommonUtils.isEmpty(assets)) {
            return null;
        }

        for (Asset asset : assets) {
            if (name.equals(asset.getName())) {
                return asset;
            }
        }

        return null;
    }

    /**
     * Returns the internal list itself, so changes made by callers change the cache.
     */
    public List<Asset> getAssets() {
        return assets;
    }

    public void addAsset(Asset asset) {
        if (asset == null) {
            SdkLogger.logNullAsset();
            return;
        }

        // Replacing by name moves the entry to the end of the list, even when the same instance is
        // added again.
        Asset existed = this.findAsset(asset.getName());
        if (existed != null) {
            assets.remove(existed);
        }

        // mark the new asset as used
        asset.setUsed(true);
        assets.add(asset);
    }

    public void update(AssetUpdate assetUpdate) {
        HashMap<String, Asset> requests = assetUpdate.getAssetMap();
        if (requests == null) {
            return;
        }

        this.clearUsedFlags();

        ArrayList<String> names = assetUpdate.getAssetNames();
        // Example: cache [a, b], names [b, c], map holding only c. Here b comes from the cache and
        // c from the map, a stays unmarked and is removed, and the result is [b, c]. A name found
        // in neither place passes null to addAsset, which only logs it.
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            Asset asset = requests.get(name);
            if (asset == null) {
                asset = this.findAsset(name);
            }
            this.addAsset(asset);
        }

        this.removeUnused();
    }

    public boolean containsUrl(URL url) {
        for (Asset asset : assets) {
            // Compares the string forms, so two URLs match only when their text is identical.
            if (url.toString().equals(asset.getUrl().toString())) {
                return true;
            }
        }

        return false;
    }

    public void clearUsedFlags() {
        if (CommonUtils.isEmpty(assets)) {
            return;
        }

        for (Asset asset : assets) {
            asset.setUsed(false);
        }
    }

    public void removeAsset(Asset asset) {
        if (asset == null) {
            return;
        }

        if (assets.contains(asset)) {
            assets.remove(asset);
        }
    }

    public void removeUnused() {
        if (CommonUtils.isEmpty(assets)) {
            return;
        }

        // Removal happens in a second loop because removing from assets while iterating it would
        // throw ConcurrentModificationException.
        List<Asset> unused = new ArrayList<Asset>();
        for (Asset asset : assets) {
            if (!asset.isUsed()) {
                unused.add(asset);
            }
        }

        for (Asset asset : unused) {
            assets.remove(asset);
        }
    }

    public List<Asset> getReadyAssets() {
        List<Asset> results = new ArrayList<Asset>();

        for (Asset asset : assets) {
            if (asset.isUsed()) {
                results.add(asset);
            }
        }

        return results;
    }

    public void clear() {
        assets.clear();
    }

    public List<String> getReadyNames() {
        List<String> names = new ArrayList<String>();

        for (Asset asset : this.getReadyAssets()) {
            if (CommonUtils.hasText(asset.getName())) {
                names.add(asset.getName());
            }
        }

        return names;
    }

    public List<URL> getUrls() {
        List<URL> urls = new ArrayList<URL>();

        for (Asset asset : assets) {
            URL url = asset.getUrl();
            // List.contains finds duplicates with URL.equals, unlike the text comparison in
            // containsUrl.
            if (!urls.contains(url)) {
                urls.add(url);
            }
        }

        return urls;
    }

}
