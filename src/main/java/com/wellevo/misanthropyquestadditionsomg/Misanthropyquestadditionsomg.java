/*
 * Mod entry point. Its constructor wires every listener before any server starts: config load and
 * reload on the mod bus, then command registration and server lifecycle hooks on the Forge bus,
 * then client-only setup through the dist gate.
 */
package com.wellevo.misanthropyquestadditionsomg;

import com.wellevo.misanthropyquestadditionsomg.client.ClientEvents;
import com.wellevo.misanthropyquestadditionsomg.command.QuestLinter;
import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.perf.AsyncTeamSave;
import com.wellevo.misanthropyquestadditionsomg.perf.DeferredTaskDetection;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Forge constructs this class for the mod whose id equals MOD_ID, so the constant must match the
 * id in the mod metadata.
 */
@Mod(Misanthropyquestadditionsomg.MOD_ID)
public class Misanthropyquestadditionsomg {

    public static final String MOD_ID = "misanthropyquestadditionsomg";

    public Misanthropyquestadditionsomg() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Common-side setup: refresh the cached config on load/reload.
        modBus.addListener(Config::onLoad);
        modBus.addListener(Config::onReload);
        Config.register();

        // Forge bus events, registered on both sides so commands work on a dedicated server.
        MinecraftForge.EVENT_BUS.addListener(MisaQuestCommand::onRegisterCommands);
        // Server tick, stop and start events go to static handlers. Their state therefore lives
        // beyond one server in the same JVM.
        MinecraftForge.EVENT_BUS.addListener(DeferredTaskDetection::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(DeferredTaskDetection::onServerStopped);
        MinecraftForge.EVENT_BUS.addListener(AsyncTeamSave::onServerStopped);
        MinecraftForge.EVENT_BUS.addListener(QuestLinter::onServerStopped);
        // The lambda's parameter type is written out so that addListener can tell which event to
        // subscribe to. onServerStarting takes no argument, so the event itself is dropped.
        MinecraftForge.EVENT_BUS.addListener(
                (ServerStartingEvent e) -> AsyncTeamSave.onServerStarting());
        // Client-only registration, dist-gated so a dedicated server never loads client code.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientEvents.register(modBus));
    }
}
