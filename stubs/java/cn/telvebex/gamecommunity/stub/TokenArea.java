/*
 * STAND-IN, part of the game-community server's stand-in (CommunityServer): the logins by the phone's
 * SIM and through the operator's WAP gateway. The phone's radio and the operator's SMS gateway are not
 * rebuilt: sms(text) takes a binding SMS "#cmnetToken#<sim id>#<random>#" as that gateway hands it on.
 * get_token for a SIM id and random number that an SMS brought answers a new token, else status 1
 * (not yet); token_login with a token issued for that SIM id logs in the SIM's user (added on its first
 * login), else status 1004. auto_reg registers the phone's user on its first call and logs the same
 * user in after; the gateway knows the phone by its connection's address. The SIM id is the SDK's
 * string as sent, kept as an opaque key.
 */
package cn.telvebex.gamecommunity.stub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class TokenArea {

    private final Set<String> bound = new HashSet<>(); // "simId#random" of each binding SMS
    private final Map<String, String> tokens = new HashMap<>(); // token -> sim id

    /** Takes the text of an SMS sent to the service number; a binding SMS binds its SIM id and random number. */
    public synchronized void sms(String text) {
        String[] f = text.split("#");
        if (f.length == 4 && f[1].equals("cmnetToken")) {
            bound.add(f[2] + "#" + f[3]);
        }
    }

    synchronized String answer(CommunityServer server, String op, Map<String, String> args, String phone) {
        String sim = args.get("imsi");
        if (op.equals("get_token")) {
            if (!bound.contains(sim + "#" + args.get("randNum"))) {
                return CommunityServer.error("No binding SMS from this SIM yet");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, sim);
            return CommunityServer.ok("userTokenResponse", "", "<userToken>" + CommunityServer.el("imsi", sim)
                    + CommunityServer.el("token", token) + "</userToken>");
        } else if (op.equals("token_login")) {
            if (sim == null || !sim.equals(tokens.get(args.get("token")))) {
                return "<response><status>1004</status>" + CommunityServer.el("message", "Token not valid") + "</response>";
            }
            return server.loggedIn("sim:" + sim);
        }
        return server.loggedIn("wap:" + phone);
    }
}
