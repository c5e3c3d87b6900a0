package app.codec.bits;

/**
 * Table sizes for the open addressing maps. Capacities are prime, so any probe step between 1 and
 * the capacity shares no factor with it and probing reaches every slot.
 */
final class HashSizes {
    // the smallest prime not below size, at least 2
    static int capacity(int size) {
        // For example, capacity(8) gives 11 and capacity(0) gives 2.
        int n = Math.max(size, 2);
        while (!isPrime(n)) {
            n++;
        }
        return n;
    }

    // the largest prime not above n, or 0 when n < 2 (the maps then step by 1)
    static int step(int n) {
        while (n >= 2 && !isPrime(n)) {
            n--;
        }
        return n < 2 ? 0 : n;
    }

    private static boolean isPrime(int n) {
        // Comparing as long keeps d * d from overflowing when n is near Integer.MAX_VALUE.
        for (int d = 2; (long) d * d <= n; d++) {
            if (n % d == 0) {
                return false;
            }
        }
        return true;
    }
}
