/* Stand-in for Floodgate's FloodgatePlayer: sending a form shows it to the player, who answers it later. */
package org.geysermc.floodgate.api.player;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.Form;

public class FloodgatePlayer {
    private final Player player;

    public FloodgatePlayer(Player player) {
        this.player = player;
    }

    public void sendForm(Form form) {
        player.form = form;
        player.sendMessage("form " + form);
    }
}
