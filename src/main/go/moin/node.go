package moin

import (
	"crypto/ed25519"
	"encoding/base64"
	"encoding/json"
	"errors"

	"p2p"
)

// Node is one peer: its identity, its datastore and, while its daemon runs, its connections.
type Node struct {
	NatPortMap  bool
	GracePeriod string
	LowWater    int64
	HighWater   int64
	Port        int64
	PeerID      string
	PrivateKey  string
	PublicKey   string
	RepoPath    string
	Agent       string
	Running     bool
	Listener    Listener

	key      ed25519.PrivateKey
	ds       *Datastore
	bs       *VerifBS
	host     *p2p.Host
	uploaded int64
}

func NewNode(cb Listener, path string) *Node {
	return &Node{Listener: cb, RepoPath: path, host: &p2p.Host{}}
}

var b64 = base64.StdEncoding

// Identity makes a new Ed25519 key when PrivateKey is empty, else decodes it, and sets the keys and PeerID.
func (n *Node) Identity() error {
	var key ed25519.PrivateKey
	if n.PrivateKey == "" {
		_, key, _ = ed25519.GenerateKey(nil)
	} else if b, err := b64.DecodeString(n.PrivateKey); err != nil {
		return err
	} else if key, err = p2p.UnmarshalPrivateKey(b); err != nil {
		return err
	}
	pub := key.Public().(ed25519.PublicKey)
	n.key = key
	n.PrivateKey = b64.EncodeToString(p2p.MarshalPrivateKey(key))
	n.PublicKey = b64.EncodeToString(p2p.MarshalPublicKey(pub))
	n.PeerID = p2p.IDFromPublicKey(pub)
	return nil
}

func (n *Node) GetRawPrivateKey() (string, error) {
	if n.key == nil {
		return "", errors.New("no identity: call identity first")
	}
	return b64.EncodeToString(n.key), nil
}

// OpenDatabase opens the datastore at RepoPath, creating it when missing.
func (n *Node) OpenDatabase() error {
	ds, err := Create(n.RepoPath)
	if err == nil {
		n.ds, n.bs = ds, &VerifBS{BS{ds.store, true}, n.Listener}
	}
	return err
}

func (n *Node) ID() (string, error) {
	return jsonString(IdOutput{n.PeerID, n.PublicKey, n.Agent, p2p.Protocol})
}

func jsonString(v interface{}) (string, error) {
	b, err := json.Marshal(v)
	return string(b), err
}

func (n *Node) PidCheck(pid string) error {
	_, err := p2p.PublicKeyFromID(pid)
	return err
}
