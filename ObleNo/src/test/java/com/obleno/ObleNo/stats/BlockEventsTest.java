package com.obleno.ObleNo.stats;

import java.util.Map;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.ServerTestBase;
import com.obleno.ObleNo.util.Stat;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** BlockBreak, BlockPlace, Crafted and FoodEaten. */
public class BlockEventsTest extends ServerTestBase {
	private void breakBlock(Player p, Material m) {
		call(new BlockBreakEvent(new Block(m), p));
	}

	@Test
	public void blockBreakCountsByTypeAndPlayerAndDiamondsToStone() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [BlockBreak]\n");
		// With 1-second intervals, nextInterval waits at most about a second.
		shortIntervals(1);
		Player alice = server.join("alice"), bob = server.join("bob");
		for (int i = 0; i < 4; i++) {
			breakBlock(alice, Material.STONE);
		}
		breakBlock(alice, Material.DIAMOND_ORE);
		breakBlock(bob, Material.DIAMOND_ORE);
		// Apple is not a counted block type, so it goes under OTHER.
		breakBlock(bob, Material.APPLE);

		Stat s = current(obleno, "BlockBreak");
		// One stat holds per-type and per-player children together. alice's 5 is 4 stone plus 1
		// diamond.
		assertEquals(7, s.getValue(), 0);
		assertEquals(4, s.getChild("STONE").getValue(), 0);
		assertEquals(2, s.getChild("DIAMOND_ORE").getValue(), 0);
		assertEquals(1, s.getChild("OTHER").getValue(), 0);
		assertEquals(5, s.getChild("alice").getValue(), 0);
		assertEquals(1, s.getChild("bob").getChild("OTHER").getValue(), 0);

		nextInterval();
		// The ratio appears only once the interval has ended and is populated. alice has 1 diamond
		// to 4 stone, 0.25; bob has 1 diamond and no stone, 1.0; overall it is 2 to 4, 0.5.
		Stat ratio = populate(obleno, false).get("Diamond2Stone");
		assertEquals(0.25, ratio.getChild("alice").getValue(), 0);
		assertEquals(1.0, ratio.getChild("bob").getValue(), 0);
		assertEquals(0.5, ratio.getValue(), 0);
	}

	@Test
	public void blockPlaceCountsWhereThePlayerCanBuild() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [BlockPlace]\n");
		Player alice = server.join("alice"), bob = server.join("bob");
		// The third argument is whether the player can build. bob's false place must not count.
		call(new BlockPlaceEvent(new Block(Material.GLASS), alice, true));
		call(new BlockPlaceEvent(new Block(Material.BREAD), bob, true));
		call(new BlockPlaceEvent(new Block(Material.GLASS), bob, false));

		Stat s = current(obleno, "BlockPlace");
		assertEquals(2, s.getValue(), 0);
		assertEquals(1, s.getChild("GLASS").getValue(), 0);
		assertEquals(1, s.getChild("alice").getChild("GLASS").getValue(), 0);
		assertEquals(1, s.getChild("bob").getChild("OTHER").getValue(), 0);
	}

	@Test
	public void trackTypesOffKeepsTypesOut() throws Exception {
		// With trackTypes off there are no type children and players have no substats. Logins
		// loses its ALLOWED child too.
		ObleNo obleno = start("code: abc\nsend: false\ntrackTypes: false\nenabled: [BlockBreak, BlockPlace, Login]\n");
		Player alice = server.join("alice");
		breakBlock(alice, Material.STONE);
		call(new BlockPlaceEvent(new Block(Material.STONE), alice, true));

		for (String name : new String[] { "BlockBreak", "BlockPlace" }) {
			Stat s = current(obleno, name);
			assertEquals(1, s.getValue(), 0);
			assertFalse(s.hasChild("STONE"));
			assertTrue(s.getChild("alice").getSubstats().isEmpty());
		}
		assertFalse(current(obleno, "Logins").hasChild("ALLOWED"));
	}

	@Test
	public void craftedCountsByTypeAndPlayer() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [Crafted]\n");
		call(new CraftItemEvent(() -> new ItemStack(Material.BREAD), server.join("alice")));
		call(new CraftItemEvent(() -> new ItemStack(Material.COOKIE), server.join("bob")));

		// The feature is Crafted, but its stat is CraftedItems.
		Stat s = current(obleno, "CraftedItems");
		assertEquals(2, s.getValue(), 0);
		assertEquals(1, s.getChild("BREAD").getValue(), 0);
		assertEquals(1, s.getChild("alice").getChild("BREAD").getValue(), 0);
		assertEquals(1, s.getChild("bob").getChild("COOKIE").getValue(), 0);
	}

	@Test
	public void foodEatenCountsRightClicksWithFood() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [FoodEaten]\n");
		Player alice = server.join("alice"), bob = server.join("bob");
		// Only right clicks, on air or a block, with food in hand count. Stone, an empty hand and
		// a left click do not.
		call(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, new ItemStack(Material.BREAD)));
		call(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.APPLE)));
		call(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_AIR, new ItemStack(Material.STONE)));
		call(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_AIR, null));
		call(new PlayerInteractEvent(bob, Action.LEFT_CLICK_AIR, new ItemStack(Material.APPLE)));

		Stat s = current(obleno, "foodEaten");
		assertEquals(2, s.getValue(), 0);
		assertEquals(1, s.getChild("BREAD").getValue(), 0);
		assertEquals(1, s.getChild("bob").getChild("APPLE").getValue(), 0);
		assertNull(s.getChild("STONE"));
	}
}
