package p2p

import (
	"encoding/json"
	"errors"
	"fmt"
	"net"
	"sort"
	"strconv"
	"sync"
	"sync/atomic"
	"time"
)

// Protocol names the wire format the stand-in host speaks: JSON messages, one a line, over TCP.
const Protocol = "/moin-standin/1.0.0"

// msg is a hello (the first message each way), a probe (a dial-back), a request or its Reply.
type msg struct {
	Type      string `json:",omitempty"`
	ID        int64  `json:",omitempty"`
	Reply     bool   `json:",omitempty"`
	Key       string `json:",omitempty"`
	Data      []byte `json:",omitempty"`
	Err       string `json:",omitempty"`
	Agent     string `json:",omitempty"`
	Port      int    `json:",omitempty"`
	Reachable bool   `json:",omitempty"`
}

// Conn is the connection to one peer.
type Conn struct {
	Peer, Agent, Addr string
	Latency           time.Duration // of the TCP dial, on the dialing side

	opened  time.Time
	c       net.Conn
	enc     *json.Encoder
	mu      sync.Mutex // guards enc and pending
	pending map[int64]chan *msg
	done    chan struct{}
}

func (c *Conn) send(m *msg) error {
	c.mu.Lock()
	defer c.mu.Unlock()
	return c.enc.Encode(m)
}

// Host is a stand-in for a libp2p-style host: it listens on TCP, dials peers, keeps one connection
// a peer, trims them to its watermarks and carries requests over them.
type Host struct {
	ID, Agent           string
	Port                int
	HighWater, LowWater int
	Grace               time.Duration
	Handle              func(peer, typ, key string, data []byte) ([]byte, error) // answers a peer's request
	Log                 func(msg string)                                         // hears of connects and disconnects

	mu      sync.Mutex
	ln      net.Listener
	conns   map[string]*Conn
	blocked map[string]bool
	next    int64
}

func (h *Host) Listen(port int) error {
	ln, err := net.Listen("tcp", ":"+strconv.Itoa(port))
	if err != nil {
		return err
	}
	h.mu.Lock()
	h.ln, h.Port, h.conns = ln, ln.Addr().(*net.TCPAddr).Port, map[string]*Conn{}
	h.mu.Unlock()
	go func() {
		for c, err := ln.Accept(); err == nil; c, err = ln.Accept() {
			go h.accept(c)
		}
	}()
	return nil
}

// Close stops listening and closes every connection.
func (h *Host) Close() {
	h.mu.Lock()
	defer h.mu.Unlock()
	h.ln.Close()
	for _, c := range h.conns {
		c.c.Close()
	}
}

func (h *Host) newConn(c net.Conn, peer string, latency time.Duration) *Conn {
	a := c.RemoteAddr().(*net.TCPAddr)
	ip := "/ip4/"
	if a.IP.To4() == nil {
		ip = "/ip6/"
	}
	return &Conn{Peer: peer, Addr: fmt.Sprintf("%s%s/tcp/%d", ip, a.IP, a.Port), Latency: latency, opened: time.Now(),
		c: c, enc: json.NewEncoder(c), pending: map[int64]chan *msg{}, done: make(chan struct{})}
}

// accept takes a peer's hello, dials back the port it announced, and answers whether that got through.
func (h *Host) accept(c net.Conn) {
	dec := json.NewDecoder(c)
	var m msg
	c.SetDeadline(time.Now().Add(10 * time.Second))
	if dec.Decode(&m) != nil || m.Type != "hello" || h.Blocked(m.Key) {
		c.Close() // a probe, or a peer refused
		return
	}
	probe, err := net.DialTimeout("tcp", net.JoinHostPort(c.RemoteAddr().(*net.TCPAddr).IP.String(), strconv.Itoa(m.Port)), 5*time.Second)
	if err == nil {
		json.NewEncoder(probe).Encode(&msg{Type: "probe"})
		probe.Close()
	}
	conn := h.newConn(c, m.Key, 0)
	conn.Agent = m.Agent
	c.SetDeadline(time.Time{})
	h.add(conn, dec)
	if conn.send(&msg{Type: "hello", Key: h.ID, Agent: h.Agent, Reachable: err == nil}) != nil {
		c.Close()
	}
}

// Connect dials addr (host:port) and keeps the connection when the peer there is pid. It tells
// whether it connected, and whether the peer could dial this host back.
func (h *Host) Connect(addr, pid string, timeout time.Duration) (ok, reachable bool) {
	if h.Blocked(pid) {
		return false, false
	}
	start := time.Now()
	c, err := net.DialTimeout("tcp", addr, timeout)
	if err != nil {
		return false, false
	}
	conn := h.newConn(c, pid, time.Since(start))
	c.SetDeadline(time.Now().Add(timeout))
	dec := json.NewDecoder(c)
	var m msg
	if conn.send(&msg{Type: "hello", Key: h.ID, Agent: h.Agent, Port: h.Port}) != nil || dec.Decode(&m) != nil || m.Key != pid {
		c.Close()
		return false, false
	}
	c.SetDeadline(time.Time{})
	conn.Agent = m.Agent
	h.add(conn, dec)
	return true, m.Reachable
}

func (h *Host) add(c *Conn, dec *json.Decoder) {
	h.mu.Lock()
	if old := h.conns[c.Peer]; old != nil {
		old.c.Close()
	}
	h.conns[c.Peer] = c
	h.trim()
	h.mu.Unlock()
	h.Log("connected to " + c.Peer + " at " + c.Addr)
	go h.serve(c, dec)
}

// trim closes the oldest connections past their grace period, while there are more than
// HighWater, until LowWater remain.
func (h *Host) trim() {
	if h.HighWater <= 0 || len(h.conns) <= h.HighWater {
		return
	}
	var all []*Conn
	for _, c := range h.conns {
		all = append(all, c)
	}
	sort.Slice(all, func(i, j int) bool { return all[i].opened.Before(all[j].opened) })
	for _, c := range all {
		if len(h.conns) > h.LowWater && time.Since(c.opened) >= h.Grace {
			c.c.Close()
			delete(h.conns, c.Peer)
		}
	}
}

// serve reads c's messages until it closes: replies go to their requests, requests to Handle.
func (h *Host) serve(c *Conn, dec *json.Decoder) {
	for m := new(msg); dec.Decode(m) == nil; m = new(msg) {
		if m.Reply {
			c.mu.Lock()
			if ch := c.pending[m.ID]; ch != nil {
				ch <- m
			}
			c.mu.Unlock()
			continue
		}
		go func(m *msg) {
			data, err := h.Handle(c.Peer, m.Type, m.Key, m.Data)
			r := &msg{ID: m.ID, Reply: true, Data: data}
			if err != nil {
				r.Err = err.Error()
			}
			c.send(r)
		}(m)
	}
	c.c.Close()
	close(c.done)
	h.mu.Lock()
	if h.conns[c.Peer] == c {
		delete(h.conns, c.Peer)
	}
	h.mu.Unlock()
	h.Log("disconnected from " + c.Peer)
}

// Request sends a request to a connected peer and waits for its answer.
func (h *Host) Request(peer, typ, key string, data []byte, timeout time.Duration) ([]byte, error) {
	c := h.Conn(peer)
	if c == nil {
		return nil, errors.New("not connected to " + peer)
	}
	id, ch := atomic.AddInt64(&h.next, 1), make(chan *msg, 1)
	c.mu.Lock()
	c.pending[id] = ch
	c.mu.Unlock()
	defer func() {
		c.mu.Lock()
		delete(c.pending, id)
		c.mu.Unlock()
	}()
	if err := c.send(&msg{Type: typ, ID: id, Key: key, Data: data}); err != nil {
		return nil, err
	}
	select {
	case m := <-ch:
		if m.Err != "" {
			return nil, errors.New(m.Err)
		}
		return m.Data, nil
	case <-c.done:
		return nil, errors.New("connection to " + peer + " closed")
	case <-time.After(timeout):
		return nil, errors.New("timed out waiting for " + peer)
	}
}

func (h *Host) Conn(peer string) *Conn {
	h.mu.Lock()
	defer h.mu.Unlock()
	return h.conns[peer]
}

func (h *Host) Peers() (all []*Conn) {
	h.mu.Lock()
	defer h.mu.Unlock()
	for _, c := range h.conns {
		all = append(all, c)
	}
	return all
}

// Disconnect closes the connection to peer, and tells whether there was one.
func (h *Host) Disconnect(peer string) bool {
	h.mu.Lock()
	defer h.mu.Unlock()
	c := h.conns[peer]
	if c != nil {
		c.c.Close()
		delete(h.conns, peer)
	}
	return c != nil
}

// Block closes the connection to peer and refuses new ones, both ways, until Unblock.
func (h *Host) Block(peer string) {
	h.mu.Lock()
	if h.blocked == nil {
		h.blocked = map[string]bool{}
	}
	h.blocked[peer] = true
	h.mu.Unlock()
	h.Disconnect(peer)
}

func (h *Host) Unblock(peer string) {
	h.mu.Lock()
	delete(h.blocked, peer)
	h.mu.Unlock()
}

func (h *Host) Blocked(peer string) bool {
	h.mu.Lock()
	defer h.mu.Unlock()
	return h.blocked[peer]
}
