/*
 * Samples online players' economy balances through Vault each time populate is called. The
 * constructor rethrows ClassNotFoundException when the Vault Economy class is absent, so the
 * feature cannot be built. populate looks up the Economy service, removes this feature from the
 * FeatureManager when none is registered, and otherwise writes each listed player's balance and
 * the summed total into an "EconBalance" stat keyed with the context's interval.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Stat;

import net.milkbowl.vault.economy.Economy;

final public class EconBalance extends AbstractFeature
{
    private static final long serialVersionUID = 8664404427122071146L;

    // --------------------------------
    public EconBalance(ObleNo plugin) throws ClassNotFoundException {
        super(plugin);

        // Test if Economy class is present.  if not, skip.
        try {
            // Loading the class by name fails when Vault isn't on the classpath; the exception is
            // logged and rethrown.
            Class.forName("net.milkbowl.vault.economy.Economy");
        } catch (ClassNotFoundException ee) {
            plugin.getLogger().warning("Vault not installed. Stopping EconBalance.");
            throw ee;
        }
    }

    // --------------------------------
    @Override
    public void populate(Context context)
    {
        final Economy economy = this.plugin.getProvider(Economy.class);
        if (null == economy) {
            this.plugin.getLogger().warning("Economy was null. Did you /reload? If so, please /stop and start to continue collecting economy data. Disabling EconBalance until then.");
            // Removed by its name, then returns at once so no stat is touched this pass.
            plugin.fm.remove("EconBalance");
            return;
        }

        // Economy not enabled or nobody online
        if (!economy.isEnabled() || context.getPlayers().length == 0) return;

        final int interval = context.getInterval();
        final Stat stat = this.getStat("EconBalance", interval).setPolled(true);
        double global_total = 0.0;
        
        for (String name : context.getPlayers()) {
            
            double balance = 0;
            try {
                balance = economy.getBalance(name);
            } catch (NullPointerException ee) {
                plugin.getLogger().warning("Caught a null pointer on getBalance. Is something wrong?");
                continue;
            } catch (Exception ee) {
                plugin.getLogger().warning("Caught this during getBalance: " + ee.getMessage());
                return;
            }
            
            // E.g. balances 100.0 and 25.5 give player entries of 100.0 and 25.5 and a total of
            // 125.5.
            stat.getPlayerStat(name).setPolled(true).set(balance);
            global_total += balance;
        }
        
        stat.set(global_total);
    }
}
