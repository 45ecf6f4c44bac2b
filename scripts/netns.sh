#!/usr/bin/env bash
# Two network namespaces joined by a veth pair, for the broadcast and direct discovery (D1, D2): the
# search skips answers from loopback, and broadcasts sent in these namespaces never leave them. Root only.
#   scripts/netns.sh up              create  $RP_NETNS-client (10.77.0.1/24) and $RP_NETNS-console (10.77.0.2/24)
#   scripts/netns.sh down            remove both
#   scripts/netns.sh exec client|console CMD...   run CMD in one of them
# RP_NETNS (default "rp") names the pair, so runs side by side do not meet.
set -euo pipefail
p=${RP_NETNS:-rp}
case "${1:-}" in
  up)
    "$0" down
    ip netns add "$p-client"
    ip netns add "$p-console"
    ip -n "$p-client" link add veth0 type veth peer name veth0 netns "$p-console"
    for side in client:1 console:2; do
      ns=$p-${side%:*}
      ip -n "$ns" addr add "10.77.0.${side#*:}/24" dev veth0
      ip -n "$ns" link set lo up
      ip -n "$ns" link set veth0 up
      # a default route, so that 255.255.255.255 goes out on the pair
      ip -n "$ns" route add default dev veth0
    done ;;
  down)
    ip netns del "$p-client" 2>/dev/null || true
    ip netns del "$p-console" 2>/dev/null || true ;;
  exec)
    ns=$p-${2:?client or console}
    shift 2
    exec ip netns exec "$ns" "$@" ;;
  *) echo "usage: $0 up|down|exec client|console CMD..." >&2; exit 2 ;;
esac
