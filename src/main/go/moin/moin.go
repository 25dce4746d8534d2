// Package moin runs a peer-to-peer, content-addressed file node. Its Java half is bound in the form
// gomobile's gobind gives it.
package moin

import (
	"errors"

	"p2p"
)

const (
	TDirectory = 1
	TFile      = 2
	TSymlink   = 4
)

var (
	ErrClosed           = errors.New("closed")
	ErrPublishFailed    = errors.New("publish failed: no peer took the record")
	ErrResolveFailed    = errors.New("could not resolve name")
	ErrResolveRecursion = errors.New("could not resolve name (recursion limit exceeded)")
)

// Listener collects all status-related callbacks.
type Listener interface {
	// Seeding reports how much moin has seeded, in bytes uploaded.
	Seeding(uploaded int64)
	ReachablePublic()
	ReachablePrivate()
	ReachableUnknown()
	Verbose(msg string)
	Info(msg string)
	Error(msg string)
}

type LsInfo interface{ LsLink(ID string) }

type LsInfoClose interface {
	Close() bool
	LsInfo
}

type WriterStream interface{ Load(n int64) }

type Adder struct {
	Trickle, RawLeaves, NoCopy bool
	Chunker                    string
}

type ConnInfo struct {
	Addr    string
	Peer    string
	Latency int64
	Muxer   string
}

type ConnInfos struct{ Peers []ConnInfo }

type DirEntry struct {
	Name, Target string
	Err          error
}

type IdOutput struct {
	ID              string
	PublicKey       string
	AgentVersion    string
	ProtocolVersion string
}

type Link struct{ Name, Hash string }

type LsLink struct{ Name, Hash, Target string }

type RefWriter struct {
	Unique   bool
	MaxDepth int64
	PrintFmt string
}

type Result struct{ Err error }

type StreamInfo struct{ Protocol string }

// Datastore is the folder a node keeps its blocks, pins and names in.
type Datastore struct {
	store  *p2p.Store
	closed bool
}

// Create creates (or opens) a datastore folder at path.
func Create(path string) (*Datastore, error) {
	s, err := p2p.OpenStore(path)
	return &Datastore{store: s}, err
}

func (d *Datastore) Close() error {
	if d.closed {
		return ErrClosed
	}
	d.closed = true
	return nil
}

// BS is a blockstore over a datastore; with hashOnRead on, each block read is checked against its CID.
type BS struct {
	store  *p2p.Store
	verify bool
}

func (b *BS) HashOnRead(enabled bool) { b.verify = enabled }

// VerifBS is a BS that tells its Listener of blocks that fail the check, and hands each Listener
// call on to it.
type VerifBS struct {
	BS
	Listener Listener
}

func (v *VerifBS) Seeding(uploaded int64) {
	if v.Listener != nil {
		v.Listener.Seeding(uploaded)
	}
}

func (v *VerifBS) ReachablePublic() {
	if v.Listener != nil {
		v.Listener.ReachablePublic()
	}
}

func (v *VerifBS) ReachablePrivate() {
	if v.Listener != nil {
		v.Listener.ReachablePrivate()
	}
}

func (v *VerifBS) ReachableUnknown() {
	if v.Listener != nil {
		v.Listener.ReachableUnknown()
	}
}

func (v *VerifBS) Verbose(msg string) {
	if v.Listener != nil {
		v.Listener.Verbose(msg)
	}
}

func (v *VerifBS) Info(msg string) {
	if v.Listener != nil {
		v.Listener.Info(msg)
	}
}

func (v *VerifBS) Error(msg string) {
	if v.Listener != nil {
		v.Listener.Error(msg)
	}
}

func (b *BS) put(block []byte) (string, error) {
	cid := p2p.Sum(block)
	return cid, b.store.Put("blocks/"+cid, block)
}

func (v *VerifBS) get(cid string) ([]byte, error) {
	if err := p2p.CheckCid(cid); err != nil {
		return nil, err
	}
	b, err := v.store.Get("blocks/" + cid)
	if err == nil && v.verify && p2p.Sum(b) != cid {
		err = errors.New("block " + cid + " does not match its CID")
		v.Error(err.Error())
	}
	return b, err
}
