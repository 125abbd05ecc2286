/*
 * Stand-in of the platform's NSC common native library (libNscCommon), which the PSCM client
 * library needs loaded before it. Nothing of it is called from Java here. Built with the machine's
 * gcc by build/android.sh.
 */
