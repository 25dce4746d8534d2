package moin

// Loader reads a file in steps: Load puts the next bytes in Data and their count in Read.
type Loader struct {
	Size int64
	Data []byte
	Read int64
}

// Reader is a Loader that can also read at an offset.
type Reader struct{ Loader }

// Writer adds what its WriterStream gives to the node.
type Writer struct {
	Adder   *Adder
	Data    []byte
	Written int64
	Writer  WriterStream
}
