/*
 * Runs once from the mod constructor with the mod bus. It puts client setup on that bus and client
 * ticks on the global Forge bus, enables AWT for pasted images, and adds a JVM exit hook that
 * flushes ClientState.
 */
package com.wellevo.misanthropyquestadditionsomg.client;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only registration (config screen, client ticks, state flush on shutdown),
 * invoked through {@code DistExecutor.unsafeRunWhenOn(CLIENT, ...)} from the mod
 * constructor, so a dedicated server never class-loads this.
 */
public final class ClientEvents {

    private ClientEvents() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(ClientEvents::onClientSetup);

        MinecraftForge.EVENT_BUS.addListener(ClientEvents::onClientTick);

        PastedImages.allowAwt();
        // A JVM shutdown hook runs on its own named thread at process exit, off the game thread.
        Runtime.getRuntime().addShutdownHook(new Thread(ClientState::flush, "Wellevo-FTBQ-StateFlush"));
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // The factory builds a new MisaConfigScreen from the given parent screen on each call.
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> MisaConfigScreen.create(parent)));
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both START and END phases. Without this check ClientState.tick
        // would run twice per tick.
        if (event.phase == TickEvent.Phase.END) ClientState.tick();
    }
}
