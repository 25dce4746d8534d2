package moin

import (
	"errors"
	"strings"
	"time"

	"p2p"
)

var errNotNewer = errors.New("a record as new is kept already")

// kept gives the record kept for pid, encoded and decoded; nil when there is none or it does not check out.
func (n *Node) kept(pid string) ([]byte, *p2p.Record) {
	if n.PidCheck(pid) != nil {
		return nil, nil
	} else if b, err := n.ds.store.Get("names/" + pid); err != nil {
		return nil, nil
	} else if r, err := p2p.ParseRecord(b, pid); err == nil {
		return b, r
	}
	return nil, nil
}

// keep stores the record b for pid when it is signed by pid's key and newer than the one kept.
func (n *Node) keep(pid string, b []byte) error {
	r, err := p2p.ParseRecord(b, pid)
	if err != nil {
		return err
	} else if _, old := n.kept(pid); old != nil && old.Seq >= r.Seq {
		return errNotNewer
	}
	return n.ds.store.Put("names/"+pid, b)
}

// PublishName signs a record of /ipfs/<cid> under PeerID with the next sequence number and keeps
// it; unless offline, it also sends it to the connected peers, and fails when none took it.
func (n *Node) PublishName(cid string, offline bool) error {
	if _, err := n.local(); err != nil {
		return err
	} else if n.key == nil {
		return errors.New("no identity: call identity first")
	} else if err = p2p.CheckCid(cid); err != nil {
		return err
	}
	seq := uint64(1)
	if _, old := n.kept(n.PeerID); old != nil {
		seq = old.Seq + 1
	}
	b := p2p.NewRecord(n.key, "/ipfs/"+cid, seq)
	if err := n.keep(n.PeerID, b); err != nil || offline {
		return err
	}
	took := false
	for _, c := range n.host.Peers() {
		if _, err := n.host.Request(c.Peer, "name-put", n.PeerID, b, 10*time.Second); err == nil {
			took = true
		}
	}
	if !took {
		return ErrPublishFailed
	}
	return nil
}

// ResolveName gives the CID of the newest valid record for the peer id name, from those kept and,
// unless offline, from the connected peers, waiting until recordCount of them (0: all) answered
// with one or timeout seconds passed.
func (n *Node) ResolveName(name string, recordCount, timeout int64, offline bool) (string, error) {
	if _, err := n.local(); err != nil {
		return "", err
	}
	if !offline && n.Running {
		peers := n.host.Peers()
		answers, wait := make(chan []byte, len(peers)), time.Duration(timeout)*time.Second
		for _, c := range peers {
			go func(peer string) {
				b, _ := n.host.Request(peer, "name-get", name, nil, wait)
				answers <- b
			}(c.Peer)
		}
		deadline, found := time.After(wait), int64(0)
	asking:
		for range peers {
			select {
			case b := <-answers:
				if err := n.keep(name, b); err == nil || err == errNotNewer {
					found++
				}
				if found == recordCount {
					break asking
				}
			case <-deadline:
				break asking
			}
		}
	}
	if _, r := n.kept(name); r != nil {
		return strings.TrimPrefix(r.Value, "/ipfs/"), nil
	}
	return "", ErrResolveFailed
}
