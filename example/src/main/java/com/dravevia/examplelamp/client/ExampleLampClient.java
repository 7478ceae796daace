/*
 * Registers, on the client only, the picker behind the "examplelamp:colours" id named by the Set
 * lamp block's colour field, and a page factory for the lamp module. The picker lists COLOURS in
 * order, labels each entry and tints it through LampModule's helpers. Its single button only shows
 * a toast.
 */
package com.dravevia.examplelamp.client;

import com.dravevia.examplelamp.ExampleLamp;
import com.dravevia.examplelamp.LampModule;
import com.dravevia.logic.api.client.LogicClientApi;
import com.dravevia.logic.api.client.LogicPicker;
import com.dravevia.logic.api.client.ScreenContext;

import java.util.List;

/** The client half: the colour list of the Set lamp block, and the lamp's page. */
public final class ExampleLampClient {

    /**
     * The class only offers the static init(), so it is never instantiated.
     */
    private ExampleLampClient() {
    }

    public static void init() {
        LogicClientApi.registerPicker("examplelamp:colours", new LogicPicker() {
            @Override
            public List<String> options(ScreenContext ctx) {
                // The entries come in COLOURS order, so white, the default, is listed first.
                return LampModule.COLOURS;
            }

            /** "Red" rather than "red". */
            @Override
            public String label(String value) {
                String name = LampModule.name(value);
                // Only the first character is upper-cased: "red" becomes "Red".
                return Character.toUpperCase(name.charAt(0)) + name.substring(1);
            }

            /** Each colour is listed in its own colour. */
            @Override
            public int color(String value) {
                return LampModule.rgb(value);
            }

            /** A button gets the screen and the block's current value; it cannot change the value. */
            @Override
            public List<Button> buttons() {
                // An empty value means the block keeps the current colour, so the toast says that
                // instead of naming one. With red picked it reads "The lamp will glow red".
                return List.of(new Button("Preview", (ctx, value) -> ctx.toast(value.isEmpty()
                        ? "No colour: the lamp keeps its colour"
                        : "The lamp will glow " + LampModule.name(value))));
            }
        });
        // Each call builds a new LampPage bound to the host it is given, so no page is shared
        // between screens.
        LogicClientApi.registerPage(ExampleLamp.LAMP, host -> new LampPage(host));
    }
}
