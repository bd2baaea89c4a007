// Stand-in of the host API's GalaxyGate: only what the plugin calls.
package eu.darkbot.api.game.galaxy;

public enum GalaxyGate { ALPHA, BETA, GAMMA, DELTA, EPSILON, ZETA, KAPPA, LAMBDA, KUIPER, HADES }
