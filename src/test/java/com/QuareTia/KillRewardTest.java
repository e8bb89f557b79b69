/*
 * Runs the KillReward plug-in end to end. Each test starts a StandInServer over an empty temporary
 * folder, feeds it console lines through run, and checks either the captured output or the
 * config.yml on disk. Player messages print as "[Name] text", dispatched lines as "sender: line",
 * and say output as "[Server] text". restartWith stops the server, edits the file and then enables
 * a fresh copy of the plug-in.
 */
package com.QuareTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Drives the plug-in through the stand-in server, loaded from the test class path as from a jar. */
class KillRewardTest {
	/**
	 * JUnit makes a new empty directory for each test, so config.yml and players.txt never carry
	 * over between tests.
	 */
	@TempDir
	File folder;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private StandInServer server;

	@BeforeEach
	void start() throws Exception {
		// The constructor also makes this server the one that Bukkit's static methods use.
		server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
		// The data folder is plugins/ plus the plugin.yml name, and configFile expects that name
		// to be KillReward.
		server.enable(getClass().getClassLoader());
	}

	private String run(String... lines){
		output.reset();
		for (String line : lines){
			server.handle(line);
		}
		return output.toString(StandardCharsets.UTF_8);
	}

	private File configFile(){
		return new File(folder, "plugins/KillReward/config.yml");
	}

	private FileConfiguration saved() throws Exception {
		// Reads the file as it is on disk now, not the plug-in's copy in memory.
		FileConfiguration config = new FileConfiguration();
		config.load(configFile());
		return config;
	}

	/** Edits config.yml on disk, as an admin would. */
	private void edit(String path, Object value) throws Exception {
		FileConfiguration config = saved();
		config.set(path, value);
		config.save(configFile());
	}

	private void restartWith(String path, Object value) throws Exception {
		// Stopping comes first because disabling writes config.yml (see disableSavesTheCounts),
		// and that write would overwrite the edit if it came after.
		server.stop();
		edit(path, value);
		start();
	}

	private static void assertShows(String output, String... lines){
		for (String line : lines){
			// Appending "\n" means an expected text passes only where a printed line ends, so a
			// prefix of a longer message does not pass.
			assertTrue(output.contains(line + "\n"), () -> "no '" + line + "' in:\n" + output);
		}
	}

	@Test
	void enableWritesEveryDefaultAndKeepsAnEditedValue() throws Exception {
		FileConfiguration config = saved();
		for (String key : List.of("noPermission", "KilledMessage", "KillerMessage", "VIPKillerMessage", "MVPKillerMessage", "MoneyRewarded", "MoneyRewardedVIP", "MoneyRewardedMVP", "ServerName", "CommandOnKillEnabled", "CommandOnKill")){
			assertTrue(config.contains(key), key);
		}
		assertEquals(100.0, config.getDouble("MoneyRewardedMVP"));
		// The restart keeps 15.0 rather than the default 10.0, so enabling writes defaults only
		// for keys the file lacks.
		restartWith("MoneyRewarded", 15.0);
		assertEquals(15.0, saved().getDouble("MoneyRewarded"));
	}

	@Test
	void killPaysTheKillerAndCountsTheKillAndTheDeath() throws Exception {
		// The default reward is 10.0. It is paid through a console "eco give" line, which the
		// server turns into a balance line.
		assertShows(run("join Steve", "join Alex", "kill Alex Steve"), "[Steve] §6You Have Killed Alex and received §a$10.0", "console: eco give Steve 10.0", "Steve now has $10.0", "[Alex] §cYou have been killed by Steve");
		assertEquals(1, saved().getInt("PlayerKills.steve"));
		assertEquals(1, saved().getInt("PlayerDeaths.alex"));
	}

	@Test
	void vipIsTestedBeforeMvp() {
		// Steve holds both VIP and MVP yet is paid the VIP 50.0, while Alex, who holds only MVP,
		// gets 100.0.
		run("perm Steve KillReward.VIP", "perm Steve KillReward.MVP", "perm Alex KillReward.MVP");
		assertShows(run("kill Alex Steve"), "[Steve] §6You Have Killed Alex and received §a$50.0", "console: eco give Steve 50.0");
		assertShows(run("kill Steve Alex"), "[Alex] §6You Have Killed Steve and received §a$100.0", "console: eco give Alex 100.0");
	}

	@Test
	void deathWithoutAPlayerKillerPaysAndCountsNothing() throws Exception {
		restartWith("CommandOnKillEnabled", true);
		// "kill Alex" with no third word leaves the killer null, and CommandOnKill is enabled so
		// that any stray console command would show.
		String output = run("join Alex", "kill Alex");
		assertFalse(output.contains("console:"), output);
		assertEquals(0, saved().getInt("PlayerDeaths.alex"));
	}

	@Test
	void commandOnKillRunsOnlyWhenEnabled() throws Exception {
		restartWith("CommandOnKill", "say &a<Killer> got <killed> for <Money>");
		assertFalse(run("kill Alex Steve").contains("[Server]"));
		restartWith("CommandOnKillEnabled", true);
		// The placeholders take the killer, the victim and the reward, and &a stays as typed, so
		// this text is not colour-translated.
		assertShows(run("kill Alex Steve"), "[Server] &aSteve got Alex for 10.0");
	}

	@Test
	void firstJoinSeedsZeroTotalsAndAReturningPlayerKeepsThem() throws Exception {
		run("join Steve");
		assertTrue(saved().contains("PlayerKills.steve") && saved().contains("PlayerDeaths.steve"));
		run("join Alex", "kill Alex Steve");
		// The folder, and with it players.txt, survives the restart. Steve's next join is
		// therefore a returning player's, and his count must stay 1.
		server.stop();
		start();
		run("join Steve");
		assertEquals(1, saved().getInt("PlayerKills.steve"));
	}

	@Test
	void statsShowsTotalsAndARatioOfZeroWithNoDeaths() {
		// Three kills and no deaths show a ratio of 0.0; after two deaths the ratio is 3 / 2 =
		// 1.5.
		assertShows(run("kill Alex Steve", "kill Alex Steve", "kill Alex Steve", "as Steve Stats"), "[Steve] §a§lServerName", "[Steve] §aYou Have Killed 3 Players!", "[Steve] §cYou Have Died 0 Times!", "[Steve] §aYou Kill To Death Reatio Is 0.0");
		assertShows(run("kill Steve Alex", "kill Steve Alex", "as Steve Stats"), "[Steve] §cYou Have Died 2 Times!", "[Steve] §aYou Kill To Death Reatio Is 1.5");
	}

	@Test
	void consoleIsToldToRunCommandsAsAPlayer() {
		for (String command : List.of("Stats", "SetMoneyReward 5", "SetMoneyRewardVIP 5", "SetMoneyRewardMVP 5", "KRReload")){
			// The refusal reaches the server as a console "/say" line, and dispatchCommand strips
			// the slash.
			assertShows(run(command), "console: /say You Have To Run This Command As A Player", "[Server] You Have To Run This Command As A Player");
		}
	}

	@Test
	void setMoneyRewardCommandsStoreTheAmountPaidOnTheNextKill() throws Exception {
		run("perm Steve KillReward.admin", "perm Alex KillReward.VIP", "perm Bob KillReward.MVP");
		assertShows(run("as Steve SetMoneyReward 25"), "[Steve] §6You Have Successfully Set The Money Reward To §a$25", "[Steve] §aConfig Has Reloaded!");
		run("as Steve SetMoneyRewardVIP 60", "as Steve /SetMoneyRewardMVP 120");
		FileConfiguration config = saved();
		assertEquals(25.0, config.getDouble("MoneyRewarded"));
		assertEquals(60.0, config.getDouble("MoneyRewardedVIP"));
		assertEquals(120.0, config.getDouble("MoneyRewardedMVP"));
		assertShows(run("kill Alex Steve", "kill Steve Alex", "kill Steve Bob"), "console: eco give Steve 25.0", "console: eco give Alex 60.0", "console: eco give Bob 120.0");
	}

	@Test
	void setMoneyRewardRefusesWithoutAdminAndWithoutOneNumber() throws Exception {
		restartWith("noPermission", "&cNo, <Player>!");
		assertShows(run("as Steve SetMoneyRewardVIP 5"), "[Steve] §cNo, Steve!");
		run("perm Steve KillReward.admin");
		// With no argument this message is sent; "abc" below is refused too, so the reward stays
		// at its default of 10.0.
		assertShows(run("as Steve SetMoneyRewardMVP"), "[Steve] §cPlease Type In a Number");
		run("as Steve SetMoneyReward abc");
		assertEquals(10.0, saved().getDouble("MoneyRewarded"));
	}

	@Test
	void krReloadNeedsReloadOrAdminAndReadsTheFile() throws Exception {
		run("perm Rel KillReward.reload", "perm Adm KillReward.admin");
		edit("MoneyRewarded", 30.0);
		// Steve holds neither reload nor admin, so the file's 30.0 is not read and the kill still
		// pays 10.0.
		assertShows(run("as Steve KRReload", "kill Alex Steve"), "[Steve] §cYou Do Not Have Permission!", "console: eco give Steve 10.0");
		// Written again because the earlier kill may have saved the plug-in's in-memory 10.0 back
		// over the file.
		edit("MoneyRewarded", 30.0);
		assertShows(run("as Rel KRReload", "kill Alex Steve"), "[Rel] §aKill Reward Config Has Been Reloaded", "console: eco give Steve 30.0");
		edit("MoneyRewarded", 40.0);
		assertShows(run("as Adm KRReload", "kill Alex Steve"), "console: eco give Steve 40.0");
	}

	@Test
	void disableSavesTheCounts() throws Exception {
		run("kill Alex Steve");
		// With the file gone, counts read back after stop can come only from the save done on
		// disable.
		configFile().delete();
		server.stop();
		assertEquals(1, saved().getInt("PlayerKills.steve"));
		assertEquals(1, saved().getInt("PlayerDeaths.alex"));
	}
}
