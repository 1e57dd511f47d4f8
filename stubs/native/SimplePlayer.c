/*
 * Stand-in for the second native player library (libSimplePlayer) that
 * org.VelsaRix.Player.PlayerCluster loads after libMPCtrl. Every native method PlayerCluster
 * declares lives in MPCtrl.c, so this library is intentionally empty.
 */
