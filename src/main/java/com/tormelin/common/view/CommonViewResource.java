package com.tormelin.common.view;

import com.tormelin.resource.dynamic.DynamicResource;

/**
 * The common views' resource set (a pack named "common" replaces it).
 */
public class CommonViewResource extends DynamicResource {
    @Override
    public String getName() {
        return "common";
    }
}
