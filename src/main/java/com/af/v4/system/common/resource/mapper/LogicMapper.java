/*
 * Reads the mapping XML once at construction, indexing each logic element by alias into a
 * LogicResource and passing the plugin elements to PluginMapper. After that, lookups only read the
 * map. Each LogicResource resolves its script relative to the mapping file and reads the text
 * lazily, keeping it only when the entry is cached.
 */
package com.af.v4.system.common.resource.mapper;

import com.af.v4.system.common.core.exception.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The logics of the mapping file named by the property logic.mapping; its plugins go to PluginMapper.
 */
@Component
public class LogicMapper {
    /**
     * Filled only in the constructor; a later alias overwrites an earlier entry with the same
     * name.
     */
    private final Map<String, LogicResource> resources = new HashMap<>();

    public LogicMapper(ResourceLoader resourceLoader,
                       @Value("${logic.mapping:classpath:logic.xml}") String mappingLocation) throws Exception {
        Resource mapping = resourceLoader.getResource(mappingLocation);
        Element root;
        try (InputStream in = mapping.getInputStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        // Matches logic elements at any depth under the root, not just its direct children.
        NodeList logics = root.getElementsByTagName("logic");
        for (int i = 0; i < logics.getLength(); i++) {
            Element logic = (Element) logics.item(i);
            // An absent attribute reads here as an empty string, so an absent params becomes an
            // empty JSONObject and an absent cache becomes false.
            String alias = logic.getAttribute("alias");
            String path = logic.getAttribute("path");
            String params = logic.getAttribute("params");
            // createRelative resolves path against the mapping's own location:
            // classpath:logics/mapping.xml with path a.logic gives classpath:logics/a.logic.
            // hasAttribute keeps an absent dataSource as null, separate from an empty one. Invalid
            // params JSON throws and aborts construction.
            resources.put(alias, new LogicResource(alias, path, mapping.createRelative(path),
                    Boolean.parseBoolean(logic.getAttribute("cache")),
                    logic.hasAttribute("dataSource") ? logic.getAttribute("dataSource") : null,
                    params.isEmpty() ? new JSONObject() : new JSONObject(params)));
        }
        // Runs after all logics are indexed; a plugin class that cannot be loaded or built makes
        // the constructor throw, so the bean is not created.
        PluginMapper.load(root.getElementsByTagName("plugin"));
    }

    public boolean hasResource(String logicName) {
        return resources.containsKey(logicName);
    }

    public LogicResource getResource(String logicName) {
        LogicResource resource = resources.get(logicName);
        // An unknown name fails with code 500, which the logic endpoint passes back as a failure
        // answer.
        if (resource == null) {
            throw new ServiceException("Logic[" + logicName + "]不存在", 500);
        }
        return resource;
    }

    public static class LogicResource {
        private final String alias;
        private final String path;
        private final Resource file;
        private final boolean cache;
        private final String dataSource;
        private final JSONObject jsonParams;
        /**
         * Stays null unless cache is true and a read has succeeded.
         */
        private String source;

        LogicResource(String alias, String path, Resource file, boolean cache, String dataSource,
                      JSONObject jsonParams) {
            this.alias = alias;
            this.path = path;
            this.file = file;
            this.cache = cache;
            this.dataSource = dataSource;
            this.jsonParams = jsonParams;
        }

        public String getAlias() {
            return alias;
        }

        public String getPath() {
            return path;
        }

        /**
         * The script's text: read once when cached, afresh on each call otherwise.
         */
        public String getSource() {
            if (source != null) {
                return source;
            }
            // Read as UTF-8; an IOException is rethrown unchecked, so callers need no throws
            // clause.
            try (InputStream in = file.getInputStream()) {
                String text = StreamUtils.copyToString(in, StandardCharsets.UTF_8);
                if (cache) {
                    source = text;
                }
                return text;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public boolean isCache() {
            return cache;
        }

        public String getDataSource() {
            return dataSource;
        }

        public JSONObject getJsonParams() {
            return jsonParams;
        }
    }
}
