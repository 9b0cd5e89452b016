/*
 * Callback that receives the push configuration as a key-value map when a value changes.
 */
package com.pelrivo.breakingpush.libraryconfiguration;

import java.util.Map;

public interface PushConfigurationUpdateListener {

    public void onValueChange(Map<String, String> pushConfiguration);
}
