package moin

import (
	"errors"
	"io"
	"os"
	"strconv"
	"strings"

	"p2p"
)

// blocks reads and writes the node's own blocks; with fetch, it asks connected peers for those it lacks.
type blocks struct {
	n     *Node
	fetch bool
}

func (b blocks) Put(block []byte) (string, error) { return b.n.bs.put(block) }

func (b blocks) Get(cid string) ([]byte, error) {
	data, err := b.n.bs.get(cid)
	if os.IsNotExist(err) && b.fetch && b.n.Running {
		return b.n.fetch(cid)
	}
	return data, err
}

// local gives the node's blocks, or ErrClosed while its datastore is not open.
func (n *Node) local() (blocks, error) {
	if n.ds == nil || n.ds.closed {
		return blocks{}, ErrClosed
	}
	return blocks{n, false}, nil
}

// add adds what r gives, cut as chunker ("size-N") says, and pins it.
func (n *Node) add(r io.Reader, chunker string) (string, error) {
	bs, err := n.local()
	if err != nil {
		return "", err
	}
	size, err := strconv.Atoi(strings.TrimPrefix(chunker, "size-"))
	if err != nil || size <= 0 || !strings.HasPrefix(chunker, "size-") {
		return "", errors.New("unknown chunker: " + chunker)
	}
	return n.pin(p2p.AddFile(bs, r, size))
}

func (n *Node) pin(cid string, err error) (string, error) {
	if err == nil {
		err = n.ds.store.Put("pins/"+cid, nil)
	}
	return cid, err
}

func (n *Node) AddFile(path string) (string, error) {
	f, err := os.Open(path)
	if err != nil {
		return "", err
	}
	defer f.Close()
	return n.add(f, "size-262144")
}

func (n *Node) GetWriter() (*Writer, error) {
	_, err := n.local()
	return &Writer{Adder: &Adder{Chunker: "size-262144"}, n: n}, err
}

func (n *Node) CreateEmptyDir() (string, error) {
	bs, err := n.local()
	if err != nil {
		return "", err
	}
	return n.pin(p2p.EmptyDir(bs))
}

func (n *Node) AddLinkToDir(dir, name, cid string) (string, error) {
	bs, err := n.local()
	if err != nil {
		return "", err
	}
	return n.pin(p2p.AddLink(bs, dir, name, cid))
}

func (n *Node) RemoveLinkFromDir(dir, name string) (string, error) {
	bs, err := n.local()
	if err != nil {
		return "", err
	}
	return n.pin(p2p.RemoveLink(bs, dir, name))
}

// Ls hands each link of cid to info as LsLink JSON, until info.Close() answers true.
func (n *Node) Ls(cid string, info LsInfoClose) error {
	bs, err := n.local()
	if err != nil {
		return err
	}
	bs.fetch = true
	d, err := p2p.Get(bs, cid)
	if err != nil {
		return err
	}
	for _, l := range d.Links {
		if info.Close() {
			break
		}
		link, _ := jsonString(LsLink{Name: l.Name, Hash: l.Hash})
		info.LsLink(link)
	}
	return nil
}

func (n *Node) GetLoader(cid string) (*Loader, error) {
	bs, err := n.local()
	if err != nil {
		return nil, err
	}
	bs.fetch = true
	f, err := p2p.Open(bs, cid)
	if err != nil {
		return nil, err
	}
	return &Loader{Size: f.Size, f: f}, nil
}

func (n *Node) GetReader(cid string) (*Reader, error) {
	l, err := n.GetLoader(cid)
	if err != nil {
		return nil, err
	}
	return &Reader{*l}, nil
}

func (n *Node) CidCheck(cid string) error { return p2p.CheckCid(cid) }

// Rm unpins cid and deletes its root block (recursive: all its blocks) but those another pin reaches.
func (n *Node) Rm(cid string, recursive bool) error {
	bs, err := n.local()
	if err != nil {
		return err
	} else if err = p2p.CheckCid(cid); err != nil {
		return err
	}
	n.ds.store.Delete("pins/" + cid)
	drop := map[string]bool{cid: !recursive}
	if recursive {
		err = p2p.Refs(bs, cid, drop)
	}
	return n.collect(bs, drop, err)
}

// RepoGC deletes every block that no pin reaches.
func (n *Node) RepoGC() error {
	bs, err := n.local()
	if err != nil {
		return err
	}
	all, err := n.ds.store.Keys("blocks")
	drop := map[string]bool{}
	for _, cid := range all {
		drop[cid] = true
	}
	return n.collect(bs, drop, err)
}

// collect deletes the blocks in drop that no pin reaches.
func (n *Node) collect(bs blocks, drop map[string]bool, err error) error {
	if err != nil {
		return err
	}
	keep := map[string]bool{}
	pins, err := n.ds.store.Keys("pins")
	for _, pin := range pins {
		if err == nil {
			err = p2p.Refs(bs, pin, keep)
		}
	}
	for cid := range drop {
		if err == nil && !keep[cid] {
			n.ds.store.Delete("blocks/" + cid)
		}
	}
	return err
}

// Loader reads a file in steps: Load puts the next bytes in Data and their count in Read.
type Loader struct {
	Size int64
	Data []byte
	Read int64

	f   *p2p.File
	pos int64
}

// Load reads the next n bytes at most; Read is 0 at the end.
func (l *Loader) Load(n int64) error {
	if l.f == nil {
		return ErrClosed
	} else if n > l.Size-l.pos {
		n = l.Size - l.pos
	}
	if n < 0 {
		n = 0
	}
	buf := make([]byte, n)
	k, err := l.f.ReadAt(buf, l.pos)
	l.Data, l.Read, l.pos = buf[:k], int64(k), l.pos+int64(k)
	return err
}

func (l *Loader) Seek(offset int64) error {
	if l.f == nil {
		return ErrClosed
	}
	l.pos = offset
	return nil
}

func (l *Loader) Close() error {
	if l.f == nil {
		return ErrClosed
	}
	l.f = nil
	return nil
}

// Reader is a Loader that can also read at an offset.
type Reader struct{ Loader }

// ReadAt loads n bytes at most from off, leaving the position where it was.
func (r *Reader) ReadAt(off, n int64) error {
	pos := r.pos
	r.pos = off
	err := r.Load(n)
	r.pos = pos
	return err
}

// Writer adds what its WriterStream gives to the node.
type Writer struct {
	Adder   *Adder
	Data    []byte
	Written int64
	Writer  WriterStream

	n *Node
}

// Read asks the WriterStream for len(p) bytes at most, which it answers by setting Data; empty Data is the end.
func (w *Writer) Read(p []byte) (int, error) {
	w.Data = nil
	w.Writer.Load(int64(len(p)))
	if len(w.Data) == 0 {
		return 0, io.EOF
	}
	k := copy(p, w.Data)
	w.Written += int64(k)
	return k, nil
}

// Stream adds all that w gives, pins it and returns its CID.
func (w *Writer) Stream(s WriterStream) (string, error) {
	if w.n == nil {
		return "", ErrClosed
	}
	w.Writer = s
	return w.n.add(w, w.Adder.Chunker)
}
