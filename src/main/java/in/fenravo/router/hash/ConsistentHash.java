package in.fenravo.router.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Ring positions are 32-bit MD5 prefixes kept in a TreeMap. Only hashing is synchronized, not
 * changes to the ring.
 */
public class ConsistentHash {

  private SortedMap<Long, VirtualNode> ring = new TreeMap<>();
  private Md5Hasher hasher = new Md5Hasher();

  private static class Md5Hasher {
    MessageDigest digest;

    public Md5Hasher() {
      try {
        // MD5 is an algorithm every Java platform must provide.
        digest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
      }
    }

    // Uses the first four bytes of the MD5 digest as the ring position
    synchronized long hash(String key) {
      // The shared digest keeps state between reset, update and digest, which is why hash() is
      // synchronized.
      digest.reset();
      // Uses the platform default charset, which is UTF-8 on Android.
      digest.update(key.getBytes());
      byte[] hash = digest.digest();
      long h = 0;
      for (int i = 0; i < 4; i++) {
        h <<= 8;
        // The mask stops sign extension, so byte 0x9A (-102) adds 0x9A rather than 0xFFFFFF9A. The
        // result stays in [0, 2^32).
        h |= ((int) hash[i]) & 0xFF;
      }
      return h;
    }
  }

  /**
   * Adds the given number of virtual nodes for a server to the ring. Replica
   * indexes continue after those the server already has.
   */
  public void addNode(ServerNode server, int weight) {
    int existingReplicas = countReplicas(server.toString());
    for (int i = 0; i < weight; i++) {
      VirtualNode node = new VirtualNode(server, i + existingReplicas);
      long hash = hasher.hash(node.toString());
      // If two virtual nodes share a hash, the later one replaces the earlier.
      ring.put(hash, node);
    }
  }

  /**
   * Returns the number of virtual servers in the ring for a given server using
   * the given filter.
   */
  public int countReplicas(String filter) {
    int replicas = 0;
    // This is a linear scan over the whole ring on every addNode call.
    for (VirtualNode rn : ring.values()) {
      if (rn.matches(filter)) {
        replicas++;
      }
    }
    return replicas;
  }

  /**
   * Returns the server of the first virtual node at or after the key's hash,
   * wrapping around the ring; null if the ring is empty.
   */
  public ServerNode route(String client) {
    if (ring.isEmpty()) {
      return null;
    }

    long hash = hasher.hash(client);
    // tailMap includes a node whose hash equals the key's hash.
    SortedMap<Long, VirtualNode> tailMap = ring.tailMap(hash);

    // If the tail map is null
    SortedMap<Long, VirtualNode> result_set = tailMap == null ? ring : tailMap;

    // If the tail map is empty
    result_set = result_set.isEmpty() ? ring : result_set;

    // Get the first key
    Long ceilingKey = result_set.firstKey();

    // The empty case falls back to the ring's lowest key, which wraps past the top of the ring.
    return ring.get(ceilingKey).getNode();
  }

}
