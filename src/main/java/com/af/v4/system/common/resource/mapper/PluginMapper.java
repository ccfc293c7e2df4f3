package com.af.v4.system.common.resource.mapper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The plugins of the mapping file by alias, each made once when LogicMapper reads it.
 */
public class PluginMapper {
    private static final Map<String, Object> PLUGIN_MAP = new HashMap<>();

    public static Map<String, Object> getPluginMap() {
        return PLUGIN_MAP;
    }

    static void load(NodeList plugins) throws ReflectiveOperationException {
        for (int i = 0; i < plugins.getLength(); i++) {
            Element plugin = (Element) plugins.item(i);
            PLUGIN_MAP.put(plugin.getAttribute("alias"),
                    Class.forName(plugin.getAttribute("class")).getConstructor().newInstance());
        }
    }
}
