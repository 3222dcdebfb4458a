/*
 * Pairs a server with a replica index to form one position on the hash ring.
 */
package in.fenravo.router.hash;

public class VirtualNode {

  private ServerNode node;
  private int replicaIndex;

  public VirtualNode(ServerNode node, int replicaIndex) {
    this.replicaIndex = replicaIndex;
    this.node = node;
  }

  public boolean matches(String url) {
    return node.toString().equalsIgnoreCase(url);
  }

  @Override
  public String toString() {
    // ConsistentHash hashes this lowercased "url:index" text to place the node.
    return node.toString().toLowerCase() + ":" + replicaIndex;
  }

  public ServerNode getNode() {
    return node;
  }
}
