package moin

import (
	"errors"
	"fmt"
	"net"
	"regexp"
	"sync/atomic"
	"time"

	"p2p"
)

// log hands Listener calls on to the node's Listener, when it has one.
func (n *Node) log() *VerifBS { return &VerifBS{Listener: n.Listener} }

func (n *Node) online() error {
	if !n.Running {
		return errors.New("the daemon is not running")
	}
	return nil
}

// Daemon listens on Port and serves peers until Running is set to false.
func (n *Node) Daemon() error {
	if n.key == nil || n.ds == nil {
		return errors.New("the daemon needs identity() and openDatabase() first")
	}
	var grace time.Duration
	if n.GracePeriod != "" {
		var err error
		if grace, err = time.ParseDuration(n.GracePeriod); err != nil {
			return err
		}
	}
	h := n.host
	h.ID, h.Agent, h.HighWater, h.LowWater, h.Grace = n.PeerID, n.Agent, int(n.HighWater), int(n.LowWater), grace
	h.Handle, h.Log = n.serve, n.log().Verbose
	if err := h.Listen(int(n.Port)); err != nil {
		return err
	}
	n.Port, n.Running = int64(h.Port), true
	n.log().ReachableUnknown()
	n.log().Info(fmt.Sprintf("listening on /ip4/0.0.0.0/tcp/%d/p2p/%s", h.Port, n.PeerID))
	for n.Running {
		time.Sleep(50 * time.Millisecond)
	}
	h.Close()
	return nil
}

// serve answers a connected peer's request.
func (n *Node) serve(peer, typ, key string, data []byte) ([]byte, error) {
	switch typ {
	case "block":
		b, err := n.bs.get(key)
		if err == nil {
			n.log().Seeding(atomic.AddInt64(&n.uploaded, int64(len(b))))
		}
		return b, err
	case "id":
		id, err := n.ID()
		return []byte(id), err
	case "name-put":
		return nil, n.keep(key, data)
	case "name-get":
		if b, _ := n.kept(key); b != nil {
			return b, nil
		}
		return nil, ErrResolveFailed
	}
	return nil, errors.New("unknown request: " + typ)
}

// fetch asks the connected peers for a block, and keeps the first copy that matches its CID.
func (n *Node) fetch(cid string) ([]byte, error) {
	for _, c := range n.host.Peers() {
		if b, err := n.host.Request(c.Peer, "block", cid, nil, 30*time.Second); err == nil && p2p.Sum(b) == cid {
			_, err = n.bs.put(b)
			return b, err
		}
	}
	return nil, errors.New("block " + cid + " not found")
}

var addrPattern = regexp.MustCompile(`^/ip[46]/([^/]+)/tcp/(\d{1,5})/p2p/([^/]+)$`)

// SwarmConnect connects to the peer at addr (/ip4/<ip>/tcp/<port>/p2p/<peer id>), and tells whether it could.
func (n *Node) SwarmConnect(addr string, timeout int32) (bool, error) {
	m := addrPattern.FindStringSubmatch(addr)
	if m == nil || net.ParseIP(m[1]) == nil || n.PidCheck(m[3]) != nil {
		return false, errors.New("malformed address: " + addr)
	} else if err := n.online(); err != nil {
		return false, err
	}
	ok, reachable := n.host.Connect(net.JoinHostPort(m[1], m[2]), m[3], time.Duration(timeout)*time.Second)
	if ok && reachable {
		n.log().ReachablePublic()
	} else if ok {
		n.log().ReachablePrivate()
	}
	return ok, nil
}

func (n *Node) SwarmDisconnect(pid string) (bool, error) {
	return n.host.Disconnect(pid), n.online()
}

func (n *Node) IsConnected(pid string) (bool, error) {
	return n.host.Conn(pid) != nil, n.online()
}

func connInfo(c *p2p.Conn) ConnInfo {
	return ConnInfo{c.Addr, c.Peer, c.Latency.Milliseconds(), p2p.Protocol}
}

// peer gives the connection to pid; it fails while the daemon is not running or pid is not connected.
func (n *Node) peer(pid string) (*p2p.Conn, error) {
	c := n.host.Conn(pid)
	if err := n.online(); err != nil {
		return nil, err
	} else if c == nil {
		return nil, errors.New("not connected to " + pid)
	}
	return c, nil
}

func (n *Node) SwarmPeer(pid string) (string, error) {
	c, err := n.peer(pid)
	if err != nil {
		return "", err
	}
	return jsonString(connInfo(c))
}

func (n *Node) SwarmPeers() (string, error) {
	if err := n.online(); err != nil {
		return "", err
	}
	infos := ConnInfos{Peers: []ConnInfo{}}
	for _, c := range n.host.Peers() {
		infos.Peers = append(infos.Peers, connInfo(c))
	}
	return jsonString(infos)
}

// IdWithTimeout asks a connected peer for its IdOutput JSON.
func (n *Node) IdWithTimeout(pid string, timeout int32) (string, error) {
	if err := n.online(); err != nil {
		return "", err
	}
	b, err := n.host.Request(pid, "id", "", nil, time.Duration(timeout)*time.Second)
	return string(b), err
}

// PidInfo gives the agent a connected peer announced.
func (n *Node) PidInfo(pid string) (string, error) {
	c, err := n.peer(pid)
	if err != nil {
		return "", err
	}
	return c.Agent, nil
}

func (n *Node) Block(pid string) error {
	err := n.PidCheck(pid)
	if err == nil {
		n.host.Block(pid)
	}
	return err
}

func (n *Node) Unblock(pid string) error {
	err := n.PidCheck(pid)
	if err == nil {
		n.host.Unblock(pid)
	}
	return err
}
