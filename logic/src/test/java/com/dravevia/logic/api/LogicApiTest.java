package com.dravevia.logic.api;

import static org.junit.jupiter.api.Assertions.*;

import com.dravevia.logic.graph.LogicNode;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class LogicApiTest {
    static LogicNodeType type(String id) {
        return LogicNodeType.builder(id, "T", LogicCategory.FLOW).build();
    }

    static class Mod extends ControllerModule {
    }

    @Test
    void registerRefusesEventsAndDuplicateIds() {
        LogicNodeType ev = LogicNodeType.builder("apitest:ev", "E", LogicCategory.EVENT).event().build();
        assertThrows(IllegalArgumentException.class, () -> LogicApi.register(ev));
        assertNull(LogicApi.type("apitest:ev"));
        LogicNodeType a = LogicApi.register(type("apitest:a"));
        assertThrows(IllegalArgumentException.class, () -> LogicApi.register(type("apitest:a")));
        assertThrows(IllegalArgumentException.class, () -> LogicApi.register(type("asterionlogic:wait")));
        assertSame(a, LogicApi.type("apitest:a"));
        assertSame(CoreNodes.WAIT, LogicApi.type("asterionlogic:wait"));
    }

    @Test
    void registerModuleRefusesDuplicates() {
        ModuleType<Mod> first = LogicApi.registerModule("apitest:m", Mod::new);
        assertThrows(IllegalArgumentException.class, () -> LogicApi.registerModule("apitest:m", Mod::new));
        assertEquals(1, LogicApi.modules().stream().filter(m -> m.id.equals("apitest:m")).count());
        assertTrue(LogicApi.modules().contains(first));
    }

    @Test
    void aliasFollowsOneHopAndLaterReplaces() {
        LogicNodeType b = LogicApi.register(type("apitest:b"));
        LogicApi.alias("apitest:old", "apitest:b");
        assertSame(b, LogicApi.type("apitest:old"));
        LogicApi.alias("apitest:older", "apitest:old");
        assertNull(LogicApi.type("apitest:older"));
        LogicApi.alias("apitest:old", "asterionlogic:wait");
        assertSame(CoreNodes.WAIT, LogicApi.type("apitest:old"));
        LogicApi.alias("apitest:b", "asterionlogic:wait");
        assertSame(b, LogicApi.type("apitest:b"));
        assertSame(CoreNodes.REPEAT, LogicApi.type("REPEAT"));
    }

    @Test
    void typeOrMissingGivesCachedPlaceholders() {
        assertSame(CoreNodes.WAIT, LogicApi.typeOrMissing("asterionlogic:wait"));
        LogicNodeType gone = LogicApi.typeOrMissing("gone:block");
        assertTrue(gone.isMissing());
        assertEquals("gone:block", gone.id);
        assertSame(gone, LogicApi.typeOrMissing("gone:block"));
        assertNull(LogicApi.type("gone:block"));
        LogicApi.alias("apitest:renamed", "gone:target");
        assertEquals("gone:target", LogicApi.typeOrMissing("apitest:renamed").id);
        assertSame(LogicApi.typeOrMissing("gone:target"), LogicApi.typeOrMissing("apitest:renamed"));
        String max = "a:" + "b".repeat(62);
        assertEquals(max, LogicApi.typeOrMissing(max).id);
        LogicNodeType invalid = LogicApi.typeOrMissing("Bad Id");
        assertEquals("asterionlogic:invalid", invalid.id);
        assertSame(invalid, LogicApi.typeOrMissing(null));
        assertSame(invalid, LogicApi.typeOrMissing(max + "b"));
    }

    @Test
    void placeholderNodeKeepsItsDataAcrossSaveAndLoad() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", 5);
        tag.putString("type", "gone:lamp");
        tag.putString("text", "on\u0001 red\n");
        tag.putFloat("number", 4242.5f);
        tag.putBoolean("flag", true);
        tag.putBoolean("flag2", true);
        LogicNode node = LogicNode.load(tag);
        assertTrue(node.type.isMissing());
        assertEquals("on red", node.text);
        CompoundTag saved = node.save();
        assertEquals(5, saved.getInt("id"));
        assertEquals("gone:lamp", saved.getString("type"));
        assertEquals(4242.5f, saved.getFloat("number"));
        assertTrue(saved.getBoolean("flag") && saved.getBoolean("flag2"));
        assertEquals(saved, LogicNode.load(saved).save());
    }
}
