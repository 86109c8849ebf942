// Stand-in for Minecraft's Component (the host): chat text, its style and appended parts.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Message;

import net.minecraft.ChatFormatting;

public interface Component extends Message {

    // The whole text, its appended parts included
    @Override
    String getString();

    // copy
    MutableComponent m_6881_();

    // literal
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    // translatable
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }

    /**
     * Only text, translate, colour and extra are written and read; Minecraft's serializer also
     * handles other style fields, translation arguments and hex colours, which
     * ChatFormatting.valueOf here rejects with IllegalArgumentException.
     */
    class Serializer {
        // toJson: the text or translation key, the colour and the appended parts
        public static String m_130703_(Component component) {
            return toJsonTree((MutableComponent) component).toString();
        }

        public static MutableComponent fromJson(String json) {
            return fromJsonTree(JsonParser.parseString(json));
        }

        private static JsonObject toJsonTree(MutableComponent component) {
            JsonObject json = new JsonObject();
            if (component.getKey() != null) {
                json.addProperty("translate", component.getKey());
            } else {
                json.addProperty("text", component.getText());
            }
            if (component.getStyle().getColor() != null) {
                json.addProperty("color", component.getStyle().getColor().getName());
            }
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                component.getSiblings().forEach(sibling -> extra.add(toJsonTree((MutableComponent) sibling)));
                json.add("extra", extra);
            }
            return json;
        }

        private static MutableComponent fromJsonTree(JsonElement element) {
            if (element.isJsonPrimitive()) {
                return m_237113_(element.getAsString());
            }
            JsonObject json = element.getAsJsonObject();
            MutableComponent component = json.has("translate") ? m_237115_(json.get("translate").getAsString())
                    : m_237113_(json.has("text") ? json.get("text").getAsString() : "");
            if (json.has("color")) {
                component.m_130940_(ChatFormatting.valueOf(json.get("color").getAsString().toUpperCase(java.util.Locale.ROOT)));
            }
            if (json.has("extra")) {
                json.getAsJsonArray("extra").forEach(part -> component.m_7220_(fromJsonTree(part)));
            }
            return component;
        }
    }
}
