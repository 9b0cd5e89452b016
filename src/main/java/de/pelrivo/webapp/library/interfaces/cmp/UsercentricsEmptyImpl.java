/*
 * Lets callers use the Usercentrics contract without a consent SDK behind it. Init, clean and both
 * layer methods do nothing, the three string getters return an empty string, both consent lookups
 * return a fresh empty HashMap, and isSdkReady and isEnabled both return false.
 */
package de.pelrivo.webapp.library.interfaces.cmp;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import de.pelrivo.webapp.library.datasources.LocalDocumentStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The empty implementation of the {@link Usercentrics} interface
 */
public class UsercentricsEmptyImpl implements Usercentrics {

    @Override
    public void init(final Context context){

    }

    @Override
    public void clean(){

    }

    @Override
    public void showFirstLayer(final ViewGroup target, final Context context){

    }
    @Override
    public void showSecondLayer(final ViewGroup target, final Context context){

    }
    @Override
    @NonNull
    public String getTCString(final Context context){
        // An empty string rather than null, which keeps the @NonNull promise made by the
        // interface.
        return "";
    }

    @Override
    public String getControllerId(){
        return "";
    }

    @Override
    public String getUserSessionData(){
        return "";
    }

    @Override
    public Map<String, Object> getIABVendorConsents(final LocalDocumentStore localDocStore){
        // A new map is built on each call, so entries a caller adds never show up in a later
        // result.
        return new HashMap<>();
    }

    @Override
    public Map<String, Object> getCmpVendorConsents(@NonNull final String vendorType, final LocalDocumentStore localDocStore){
        return new HashMap<>();
    }

    @Override
    public boolean isSdkReady() {
        return false;
    }

    @Override
    public boolean isEnabled(){
        return false;
    }

}
